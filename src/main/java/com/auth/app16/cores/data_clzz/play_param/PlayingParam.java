/*
 * One payment order as the game describes it (payment id, order, amount, role and server, item
 * text, currency sign) with the signed-in user's id and token. It travels to the payment screens as
 * an intent extra, and toMap gives the fields the /pay request and the conversion page take.
 */
package com.auth.app16.cores.data_clzz.play_param;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Every string field starts as "", so a PlayingParam made with the no-argument constructor gives
 * toMap empty strings rather than nulls; the full constructor stores whatever it is passed, null
 * included.
 */
public class PlayingParam implements Serializable {

    private String payId = "";
    private String order = "";
    private String payType = "";
    private String money = "";
    private String level = "";
    private String roleName = "";
    private String roleId = "";
    private String info = "";
    private String ext = "";
    private String server = "";
    private String uId = "";
    private String token = "";
    /**
     * Defaults to false, which toMap sends as "0".
     */
    private boolean onlyQueryHistory;

    public PlayingParam() {
    }

    public PlayingParam(String payId, String order, String payType, String money, String level,
                        String roleName, String roleId, String info, String ext, String server,
                        String uId, String token, boolean onlyQueryHistory) {
        this.payId = payId;
        this.order = order;
        this.payType = payType;
        this.money = money;
        this.level = level;
        this.roleName = roleName;
        this.roleId = roleId;
        this.info = info;
        this.ext = ext;
        this.server = server;
        this.uId = uId;
        this.token = token;
        this.onlyQueryHistory = onlyQueryHistory;
    }

    /**
     * Builds a new map on each call. LinkedHashMap keeps the order of the puts, so the fields come
     * out in a fixed order, from pay_id through only_query_history.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("pay_id", payId);
        map.put("order", order);
        map.put("pay_type", payType);
        map.put("money", money);
        map.put("level", level);
        map.put("role_name", roleName);
        map.put("role_id", roleId);
        map.put("info", info);
        map.put("ext", ext);
        map.put("server", server);
        // The uId field goes out under the key "uid".
        map.put("uid", uId);
        map.put("token", token);
        // The flag is sent as text, not a boolean: true becomes "1" and false becomes "0".
        map.put("only_query_history", onlyQueryHistory ? "1" : "0");
        return map;
    }

    public String getPayId() {
        return payId;
    }

    public String getOrder() {
        return order;
    }

    public String getPayType() {
        return payType;
    }

    /**
     * payType is the only field with a setter, so it is the only one that can change after
     * construction; a later toMap call sends the new value as "pay_type".
     */
    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getMoney() {
        return money;
    }

    public String getLevel() {
        return level;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getInfo() {
        return info;
    }

    public String getExt() {
        return ext;
    }

    public String getServer() {
        return server;
    }

    public String getUId() {
        return uId;
    }

    public String getToken() {
        return token;
    }

    public boolean isOnlyQueryHistory() {
        return onlyQueryHistory;
    }
}
