/*
 * Keeps one shared map of role details under five fixed keys, each starting as an empty string;
 * each setter overwrites one key and resetRoleInfo blanks all five.
 */
package com.auth.app16.sdk.semblance

class LSemblanceHelper private constructor() {
    private val mRoleInfo = mutableMapOf<String, Any>(
        "role_info_server" to "",
        "role_info_server_id" to "",
        "role_info_level" to "",
        "role_info_rolename" to "",
        "role_info_gid" to ""
    )

    companion object {
        private var mInstance: LSemblanceHelper? = null

        @JvmStatic
        fun getInstance() = mInstance ?: LSemblanceHelper().also { mInstance = it }
    }

    /**
     * Returns the live map, so later setter calls show up in it and callers can edit it too.
     */
    fun roleInfo() = mRoleInfo

    fun onUpLoadRole(): LSemblanceBean {
        return LSemblanceBean()
    }

    fun resetRoleInfo() {
        roleInfoGid("")
        roleInfoRoleName("")
        roleInfoLevel("")
        roleInfoServer("")
        roleInfoServerId("")
    }

    fun roleInfoServerId(roleInfoServerId: String) {
        mRoleInfo["role_info_server_id"] = roleInfoServerId
    }

    fun roleInfoServer(server: String) {
        mRoleInfo["role_info_server"] = server
    }

    fun roleInfoLevel(mLevel: String) {
        mRoleInfo["role_info_level"] = mLevel
    }

    fun roleInfoRoleName(roleName: String) {
        mRoleInfo["role_info_rolename"] = roleName
    }

    fun roleInfoGid(mGid: String) {
        mRoleInfo["role_info_gid"] = mGid
    }

}
