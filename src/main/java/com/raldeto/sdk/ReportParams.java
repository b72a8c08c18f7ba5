/*
 * Holds the optional fields of an analytics event that ChangMengUser.trackEvent passes to the
 * ChangMeng SDK. Every field is a String that stays null until its setter is called. No setter
 * checks, trims or converts its argument, so prices, levels and day counts travel as text exactly
 * as the caller wrote them. Nothing here enforces which fields a given event type needs.
 */
package com.raldeto.sdk;

public class ReportParams {

    /**
     * Any string is stored here, null or empty included, because nothing restricts it to a fixed
     * set of event kinds.
     */
    private String eventType;
    /**
     * Order id, currency, price and quantity together form the purchase details of an event, and
     * none of the four is checked against the others.
     */
    private String orderId;
    private String currency;
    /**
     * The price is text, so "6.00" stays "6.00" rather than becoming 6.0, because nothing here
     * parses it.
     */
    private String price;
    /**
     * Quantity is also text, so "2" and "02" are kept as distinct values.
     */
    private String quantity;

    //添加上报事件需要的字段
    private String score; //用户得分
    private String friendsValue; //当前好友帮助值
    private String attendantValue; //当前助手帮助值
    private String vipLevel; //用户VIP等级
    private String roleLevel;    //用户等级:例如10级，40级等
    private String roleState;    //用户属于什么状态：例如玩家属于青铜段位
    private String mainMissionName; //用户需要完成的主要任务名字
    private String signInDay; //连续签到天数
    private String registrationMethod; //*注册渠道
    private String checkpointId; ////*	关卡ID	关卡编号
    private String checkpointName; ////*	关卡名	关卡汉字说明
    private String groupId; //*团队ID	公会ID

    private String purchaseContentId; //*商品id	商品编号
    private String totalPayValue; //*充值后的总积分	充值后的总积分
    private String success; //*	是否成功	消费是否成功

    private String contentId; //*	内容ID
    private String content; //*	内容	有无视频或者广告或者活动信息
    private String character; //*	角色	视频或者广告上的角色（包括配音）
    private String achievementId; //*	成就ID	成就编号
    private String retainedDay; //*	留存天数
    private String checkpointOver; //*	玩家完成关卡的次数
    /**
     * Online minutes are stored as a string, like the sign-in, retention and checkpoint counts
     * above, so 90 minutes is held as "90" and any arithmetic needs parsing by the reader.
     */
    private String dayOnlineMinute; //*	当日在线分钟数

    /**
     * Each getter returns the stored reference unchanged and gives null for any field that was
     * never set.
     */
    public String getEventType() {
        return this.eventType;
    }

    /**
     * Calling a setter again replaces the earlier value, and passing null puts the field back to
     * its initial state.
     */
    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getOrderId() {
        return this.orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getCurrency() {
        return this.currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getPrice() {
        return this.price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setFriendsValue(String friendsValue){this.friendsValue = friendsValue;}
    public void setAttendantValue(String attendantValue){this.attendantValue = attendantValue;}

    public void setVipLevel(String vipLevel){this.vipLevel = vipLevel;}
    public void setRoleLevel(String roleLevel){this.roleLevel = roleLevel;}
    public void setRoleState(String roleState){this.roleState = roleState;}
    public void setMainMissionName(String missionName){this.mainMissionName = missionName;}
    public void setSignInDay(String signDay){this.signInDay = signDay;}
    public void setRegistrationMethod(String method){this.registrationMethod = method;}
    public void setCheckpointId(String checkpointId){this.checkpointId = checkpointId;}
    public void setCheckpointName(String checkpointName){this.checkpointName = checkpointName;}
    public void setGroupId(String groupId){this.groupId = groupId;}
    public void setPurchaseContentId(String purchaseContentId){this.purchaseContentId = purchaseContentId;}
    public void setTotalPayValue(String value){this.totalPayValue = value;}
    /**
     * The success flag is a string rather than a boolean, so "true", "1" or any other text is
     * accepted as given.
     */
    public void setSuccess(String success){this.success = success;}
    public void setContentId(String contentId){this.contentId = contentId;}
    public void setContent(String content){this.content = content;}
    public void setCharacter(String character){this.character = character;}
    public void setAchievementId(String achievementId){this.achievementId = achievementId;}
    public void setScore(String score){this.score = score;}
    public void setQuantity(String quantity){this.quantity = quantity;}
    public void setRetainedDay(String retainedDay){this.retainedDay = retainedDay;}

    /**
     * The parameters over and minute are stored into checkpointOver and dayOnlineMinute
     * respectively.
     */
    public void setCheckpointOver(String over){this.checkpointOver = over;}
    public void setDayOnlineMinute(String minute){this.dayOnlineMinute = minute;}

    /**
     * These getters mirror the setters one to one, and quantity's accessors appear among these
     * short ones rather than next to price.
     */
    public String getFriendsValue(){return this.friendsValue;}
    public String getAttendantValue(){return this.attendantValue;}

    public String getVipLevel(){return this.vipLevel;}
    public String getRoleLevel(){return this.roleLevel;}
    public String getRoleState(){return this.roleState;}
    public String getMainMissionName(){return this.mainMissionName;}

    public String getSignInDay(){return this.signInDay;}
    public String getRegistrationMethod(){return this.registrationMethod;}
    public String getCheckpointId(){return this.checkpointId;}
    public String getCheckpointName(){return this.checkpointName;}
    public String getGroupId() {return this.groupId;}
    public String getPurchaseContentId() {return this.purchaseContentId;}

    public String getTotalPayValue() {return  this.totalPayValue;}
    public String getSuccess() {return this.success;}
    public String getContentId() {return this.contentId;    }
    public String getContent() {return this.content;    }
    public String getCharacter() {return this.character;    }
    public String getAchievementId() {  return this.achievementId;  }
    public String getScore() {  return this.score;  }
    public String getQuantity() {  return this.quantity;  }
    public String getRetainedDay() {  return this.retainedDay;  }
    public String getCheckpointOver() {  return this.checkpointOver;  }
    public String getDayOnlineMinute() {  return this.dayOnlineMinute;  }



}
