package com.belsano.helper;

/**
 * 区服角色数据上报类型，按游戏上报顺序：进入游戏、创建角色、角色升级
 */
public enum NBServerRoleSubmitTypes {
    ENTER_GAME("enter_game"),
    CREATE_ROLE("create_role"),
    LEVEL_UP("level_up");

    private final String name;

    NBServerRoleSubmitTypes(String name) {
        this.name = name;
    }

    /**
     * 上报给服务器的 submit_type
     */
    public String getName() {
        return name;
    }
}
