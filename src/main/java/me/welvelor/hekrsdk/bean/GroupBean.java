package me.welvelor.hekrsdk.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A group of the user's devices that one page controls together, with the data center it is
 * reached through.
 */
public class GroupBean implements Serializable {

    private String groupId;
    private DeviceBean.DcInfo dcInfo;
    private List<DeviceInGroup> deviceList;

    public String getGroupId() {
        return groupId;
    }

    public DeviceBean.DcInfo getDcInfo() {
        return dcInfo;
    }

    public List<DeviceInGroup> getDeviceList() {
        return deviceList;
    }

    /**
     * A device of the group.
     */
    public static class DeviceInGroup implements Serializable {

        private String devTid;
        private String ctrlKey;
        private DeviceBean.DcInfo dcInfo;

        public String getDevTid() {
            return devTid;
        }

        public String getCtrlKey() {
            return ctrlKey;
        }

        public DeviceBean.DcInfo getDcInfo() {
            return dcInfo;
        }

    }
}
