/*
 * Holds a server answer made of a state code, a message, a display message and a nested DataEntity
 * of version strings. The version strings cover the national city list, the common configuration,
 * the message configuration and the active city list. All fields are private with plain setters
 * and getters, and there is no logic. Versions stay as strings, so any comparison is left to the
 * caller.
 */
package com.obsavia.myf2.loancalculator.bean;

/**
 * 获取服务器的版本号
 */

public class ServerVersionInfo {
    /**
     * Primitive int, so it reads 0 when never set.
     */
    private int state;
    private String message;
    /**
     * The field and its accessors are spelled showMassage; anything mapping this bean by name must
     * use that spelling.
     */
    private String showMassage;
    private DataEntity data;

    public void setState(int state) {
        this.state = state;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setShowMassage(String showMassage) {
        this.showMassage = showMassage;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public int getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }

    public String getShowMassage() {
        return showMassage;
    }

    public DataEntity getData() {
        return data;
    }

    /**
     * Static nested class, so it can be created without a ServerVersionInfo instance; its four
     * versions start as null until set.
     */
    public static class DataEntity {
        /**
         * 全国所有城市版本号
         */
        private String allCityListVersion;
        /**
         * 公共配置版本号
         */
        private String commonConfigurationVersion;
        /**
         * 消息配置版本号
         */
        private String messageConfigurationVersion;
        /**
         * 活动城市版本号
         */
        private String eventCityListVersion;

        public void setAllCityListVersion(String allCityListVersion) {
            this.allCityListVersion = allCityListVersion;
        }

        public void setCommonConfigurationVersion(String commonConfigurationVersion) {
            this.commonConfigurationVersion = commonConfigurationVersion;
        }

        public void setMessageConfigurationVersion(String messageConfigurationVersion) {
            this.messageConfigurationVersion = messageConfigurationVersion;
        }

        public void setEventCityListVersion(String eventCityListVersion) {
            this.eventCityListVersion = eventCityListVersion;
        }

        public String getAllCityListVersion() {
            return allCityListVersion;
        }

        public String getCommonConfigurationVersion() {
            return commonConfigurationVersion;
        }

        public String getMessageConfigurationVersion() {
            return messageConfigurationVersion;
        }

        public String getEventCityListVersion() {
            return eventCityListVersion;
        }
    }

}
