/*
 * The SDK's configurator, one per process. Its settings come from the host app's manifest
 * meta-data (app16_game_id, app16_game_key, app16_server_url: the server's base address). Its state
 * is what startup fills in: the API settings (/api), the game config (/config), the unread marks
 * (/menuRed), whether the token refresh is over, whether this is the first launch (kept across
 * restarts), the loading layout and waiting message for requests, the request signer and the
 * listener that sees every server reply. configure() marks it ready; the with/set methods chain.
 */
package com.auth.app16.cores.jin_equips;

import com.auth.app16.cores.api_helper.HttpListener;
import com.auth.app16.cores.data_clzz.ApiEntity;
import com.auth.app16.cores.tins_context.TinsContext;
import com.auth.app16.cores.utils.AppInfo;
import com.auth.app16.cores.utils.GameConfigBean;
import com.auth.app16.cores.utils.MenuButtonReadSatuWrapper;
import com.auth.app16.cores.utils.SpUtils;
import com.auth.app16.cores.utils.TinsParamDecrypt;

public class TinsEquips {

    private static final TinsEquips INSTANCE = new TinsEquips();

    private static final String KEY_FIRST_LAUNCHED = "first_launched";

    private volatile boolean ready;
    private volatile ApiEntity apiEntity;
    private volatile GameConfigBean gameConfig;
    private volatile MenuButtonReadSatuWrapper gameReadSatu;
    private volatile boolean reFreshTokenOver;
    private int loadingLayoutId;
    private int requestWaitingMsgId;
    private volatile TinsParamDecrypt gameParamDecrypt;
    private volatile HttpListener httpListener;

    public static TinsEquips getInstance() {
        return INSTANCE;
    }

    private static String setting(String key) {
        return AppInfo.metaData(TinsContext.getContext(), key);
    }

    public String getGameId() {
        return setting("app16_game_id");
    }

    public String getGameKey() {
        return setting("app16_game_key");
    }

    public String getServerUrl() {
        return setting("app16_server_url");
    }

    public TinsEquips configure() {
        ready = true;
        return this;
    }

    public boolean isReady() {
        return ready;
    }

    public ApiEntity getApiEntity() {
        return apiEntity;
    }

    public TinsEquips withApiEntity(ApiEntity apiEntity) {
        this.apiEntity = apiEntity;
        return this;
    }

    public GameConfigBean getGameConfig() {
        return gameConfig;
    }

    public TinsEquips withGameConfig(GameConfigBean gameConfig) {
        this.gameConfig = gameConfig;
        return this;
    }

    public MenuButtonReadSatuWrapper getGameReadSatu() {
        return gameReadSatu;
    }

    public TinsEquips withGameMsgRead(MenuButtonReadSatuWrapper gameReadSatu) {
        this.gameReadSatu = gameReadSatu;
        return this;
    }

    public boolean isReFreshTokenOver() {
        return reFreshTokenOver;
    }

    public TinsEquips withReFreshTokenOver(boolean reFreshTokenOver) {
        this.reFreshTokenOver = reFreshTokenOver;
        return this;
    }

    public boolean isFirstLaunched() {
        return !"false".equals(SpUtils.getInstance().getCustomAppProfile(KEY_FIRST_LAUNCHED));
    }

    public TinsEquips firstLaunched(boolean firstLaunched) {
        SpUtils.getInstance().addCustomAppProfile(KEY_FIRST_LAUNCHED, String.valueOf(firstLaunched));
        return this;
    }

    public int getLoadingLayoutId() {
        return loadingLayoutId;
    }

    public TinsEquips withLoadingLayoutId(int loadingLayoutId) {
        this.loadingLayoutId = loadingLayoutId;
        return this;
    }

    public int getRequestWaitingMsgId() {
        return requestWaitingMsgId;
    }

    public TinsEquips withRequestWaitingMsgId(int requestWaitingMsgId) {
        this.requestWaitingMsgId = requestWaitingMsgId;
        return this;
    }

    public TinsParamDecrypt getGameParamDecrypt() {
        return gameParamDecrypt;
    }

    public TinsEquips setGameParamDecrypt(TinsParamDecrypt gameParamDecrypt) {
        this.gameParamDecrypt = gameParamDecrypt;
        return this;
    }

    public HttpListener getHttpListener() {
        return httpListener;
    }

    public TinsEquips setHttpListener(HttpListener httpListener) {
        this.httpListener = httpListener;
        return this;
    }
}
