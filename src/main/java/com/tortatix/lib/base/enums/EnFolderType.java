package com.tortatix.lib.base.enums;

public enum EnFolderType {
    /**
     * Declaration order is not id order: WaitBox (300) comes before SentBox (3), so ordinal()
     * cannot stand in for id.
     */
    InBox("收件箱", 1),//收件箱
    Draft("草稿箱", 2),//草稿箱
    WaitBox("待发送", 300),//待发送
    SentBox("已发送", 3),//已发送
    Deleted("已删除", 4),//已删除
    Trash("垃圾邮件", 5),//垃圾邮件
    Virus("病毒文件夹", 6),//病毒文件夹
    OutBox("发件箱", 10),//发件箱
    DeferHandle("稍后处理", 99),//稍后处理
    RedFlag("红旗邮件", 100),//红旗邮件
    OtherBox("其它文件夹", 110),//其它文件夹
    TeamBox("团队邮件", 200),//团队邮件
    DayBox("日报", 209),//日报
    WeekBox("周报", 210),//周报
    MonthBox("月报", 211),//月报
    TaskBox("任务邮件", 220),//任务邮件
    ApproveBox("审批", 230),//审批
    VacateBox("请假", 240),//请假
    TagBox("邮件标签", 250),//邮件标签
    NewFolder("新建文件夹", -10);//新建文件夹

    private String name;
    private int id;

    EnFolderType(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    /**
     * function：根据id获取文件夹类型
     * param： id
     */
    public static EnFolderType getFolderTypeById(int id) {
        for (EnFolderType type : EnFolderType.values()) {
            if (id == type.id) {
                return type;
            }
        }

        // Any id not listed above maps to NewFolder (-10), never to null.
        return NewFolder;
    }
}
