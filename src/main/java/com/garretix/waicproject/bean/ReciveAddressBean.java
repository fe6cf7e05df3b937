/*
 * Lists the user's addresses; each DataBean carries a guid, a name, a phone number and an address.
 */
package com.garretix.waicproject.bean;

import java.io.Serializable;
import java.util.List;

/** settings/getAddress's answer: the user's receiving addresses. */
public class ReciveAddressBean extends CodeAndMessageBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Serializable, so one address can be put into an Intent or Bundle as a whole; all its fields
     * are Strings, which serialise as well.
     */
    public static class DataBean implements Serializable {
        private String guid;
        private String username;
        private String phone;
        private String address;

        public String getGuid() {
            return guid;
        }

        public String getUsername() {
            return username;
        }

        public String getPhone() {
            return phone;
        }

        public String getAddress() {
            return address;
        }
    }
}
