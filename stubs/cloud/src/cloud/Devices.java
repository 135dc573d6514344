/*
 * Part of the stand-in vendor cloud (see README): the devices, in memory. The known devices, their
 * firmware and the app's news come from data.json beside the cloud; binding gives a device an
 * owner (ownerUid), an owner may rename it and share it (shares), and a configuration's pin code
 * collects the devices that report with it. It answers the device, share, firmware and news calls.
 */
package cloud;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static cloud.Api.Fail;

public class Devices {

    private final Accounts accounts;
    /** devTid to the device's JSON, with its owner's "ownerUid" once bound. */
    private final Map<String, Json> known = new LinkedHashMap<>();
    private final Json firmware;
    private final Json news;
    /** The Wi-Fi networks around the devices: name to password. */
    final Json wifi;
    /** The device that waits in configuration mode when the cloud starts, or null. */
    final String configMode;
    /** {grantor, grantee, devTid, ctrlKey, mode, desc, createTime, expireTime} */
    public final List<Json> shares = new ArrayList<>();
    /** Share QR code token to the share offered. */
    private final Map<String, Json> shareCodes = new HashMap<>();
    /** Pin code to {uid, ssid, devices: the new-device list}. */
    private final Map<String, Json> pins = new HashMap<>();

    Devices(Accounts accounts) throws IOException {
        this.accounts = accounts;
        Json data = Json.parse(new String(Files.readAllBytes(Cloud.dir().resolve("data.json")), StandardCharsets.UTF_8));
        for (Object item : data.at("devices").list()) {
            Json device = new Json(item);
            known.put(device.str("devTid"), device);
            for (Object sub : device.at("subDevices").list()) {
                new Json(sub).put("parentDevTid", device.str("devTid")).put("parentCtrlKey", device.str("ctrlKey"));
            }
        }
        firmware = data.at("firmware");
        news = data.at("news");
        wifi = data.at("wifi");
        configMode = data.str("configMode");
    }

    /** The known devices. */
    List<Json> all() {
        return new ArrayList<>(known.values());
    }

    /** The latest firmware of the product, or an empty object. */
    Json firmware(String productPublicKey) {
        return firmware.at(productPublicKey);
    }

    /** A known device, or null. */
    public Json device(String devTid) {
        return known.get(devTid);
    }

    /** The known device whose bind key this is; fails when there is none. */
    private Json device(String devTid, String bindKey) {
        Json device = known.get(devTid);
        if (device == null || !device.str("bindKey").equals(bindKey)) {
            throw Fail.of(Api.NO_DEVICE, "no device " + devTid + " with that bind key");
        }
        return device;
    }

    /** Binds the device to the user, taking it from its former owner with its shares. */
    public Json bind(Json device, String uid) {
        if (!uid.equals(device.str("ownerUid"))) {
            shares.removeIf(s -> s.str("devTid").equals(device.str("devTid")));
        }
        return device.put("ownerUid", uid);
    }

    /** Shares the device with the grantee. */
    public void share(Json device, String grantee, Json offer) {
        long now = System.currentTimeMillis();
        shares.add(Json.obj("grantor", device.str("ownerUid"), "grantee", grantee, "devTid", device.str("devTid"),
                "ctrlKey", device.str("ctrlKey"), "mode", offer.str("mode"), "desc", offer.str("desc"),
                "createTime", now, "expireTime", now + offer.num("expire", Integer.MAX_VALUE) * 1000L));
    }

    /**
     * A device reports, in configuration, with a pin code: it is bound to the pin's user unless
     * another user has it, and goes on the pin's new-device list either way.
     */
    public void configured(String pinCode, String devTid) {
        Json pin = pins.get(pinCode);
        Json device = known.get(devTid);
        if (pin == null || device == null) {
            throw new IllegalArgumentException("no pin code " + pinCode + " or device " + devTid);
        }
        String owner = device.str("ownerUid");
        Json found = Json.obj("devTid", devTid, "name", device.str("name"), "logo", device.str("logo"), "bindResultCode", 0);
        if (owner != null && !owner.equals(pin.str("uid")) && !Boolean.TRUE.equals(device.get("forceBind"))) {
            found.put("bindResultCode", 1).put("bindResultMsg", "E001:" + account(owner));
        } else {
            bind(device, pin.str("uid"));
        }
        pin.at("devices").list().add(found.value());
    }

    private String account(String uid) {
        Accounts.Account a = accounts.byUid(uid);
        return a == null ? "" : a.phone != null ? a.phone : a.email != null ? a.email : a.name();
    }

    /** The device as the app gets it: the known JSON with its data center. */
    private Json view(Json device) {
        Json view = new Json(new LinkedHashMap<>(device.map()));
        view.map().remove("forceBind");
        return view.put("dcInfo", Json.obj("fromDC", Cloud.DC, "dc", Cloud.DC, "domain", Cloud.DOMAIN, "connectHost", "hub." + Cloud.DOMAIN));
    }

    private boolean sharedWith(Json device, String uid) {
        for (Json s : shares) {
            if (s.str("devTid").equals(device.str("devTid")) && s.str("grantee").equals(uid)) {
                return true;
            }
        }
        return false;
    }

    /** The user's own device with that ctrlKey; fails when there is none or the user isn't its owner. */
    private Json owned(Accounts.Account me, String devTid, String ctrlKey) {
        Json device = known.get(devTid);
        if (device == null || !device.str("ctrlKey").equals(ctrlKey)) {
            throw Fail.of(Api.NO_DEVICE, "no device " + devTid + " with that ctrlKey");
        }
        if (!me.uid.equals(device.str("ownerUid"))) {
            throw Fail.of(Api.NOT_OWNER, "not the owner of " + devTid);
        }
        return device;
    }

    Object answer(Api.Req req) {
        switch (req.route()) {
            case "GET device":
                return list(accounts.me(req), req);
            case "POST device":
                return bind(accounts.me(req), req.json());
            case "POST deviceBindStatus":
                Accounts.Account me = accounts.me(req);
                List<Json> status = new ArrayList<>();
                for (Object item : req.json().list()) {
                    Json asked = new Json(item);
                    Json device = device(asked.str("devTid"), asked.str("bindKey"));
                    String owner = device.str("ownerUid");
                    status.add(Json.obj("devTid", device.str("devTid"), "bindKey", device.str("bindKey"),
                            "forceBind", Boolean.TRUE.equals(device.get("forceBind")), "bindToUser", owner != null && !owner.equals(me.uid),
                            "logo", device.str("logo"), "productPublicKey", device.str("productPublicKey")));
                }
                return Json.arr(status);
            case "GET queryOwner":
                accounts.me(req);
                Json device = device(req.q("devTid"), req.q("bindKey"));
                return Json.obj("message", device.str("ownerUid") == null ? "" : account(device.str("ownerUid")));
            case "GET device/quickBindBySsid":
                me = accounts.me(req);
                List<Json> quick = new ArrayList<>();
                for (Json d : known.values()) {
                    if (d.str("ssid") != null && d.str("ssid").equals(req.q("ssid")) && Boolean.TRUE.equals(d.get("online"))
                            && !me.uid.equals(d.str("ownerUid"))) {
                        quick.add(Json.obj("devTid", d.str("devTid"), "bindKey", d.str("bindKey"), "name", d.str("name"),
                                "logo", d.str("logo"), "productPublicKey", d.str("productPublicKey")));
                    }
                }
                return Json.arr(quick);
            case "GET getPINCode":
                String pinCode = Accounts.randomId("", 3).substring(0, 6).toUpperCase();
                pins.put(pinCode, Json.obj("uid", accounts.me(req).uid, "ssid", req.q("ssid"), "devices", new ArrayList<>()));
                Cloud.log("pin code " + pinCode + " for ssid " + req.q("ssid"));
                return Json.obj("PINCode", pinCode);
            case "GET getNewDeviceList":
                Json pin = pins.get(req.q("pinCode"));
                return pin == null || !pin.str("uid").equals(accounts.me(req).uid) ? Json.arr(new ArrayList<>()) : pin.at("devices");
            case "POST authorization/reverse/authUrl":
                Json offer = req.json();
                owned(accounts.me(req), offer.str("devTid"), offer.str("ctrlKey"));
                String token = Accounts.randomId("sc-", 12);
                shareCodes.put(token, offer);
                return Json.obj("token", token);
            case "GET authorization":
                return sharesOf(accounts.me(req), req);
            case "DELETE authorization":
                me = accounts.me(req);
                for (Iterator<Json> it = shares.iterator(); it.hasNext(); ) {
                    Json s = it.next();
                    if (s.str("grantor").equals(req.q("grantor")) && s.str("grantee").equals(req.q("grantee"))
                            && s.str("devTid").equals(req.q("devTid")) && s.str("ctrlKey").equals(req.q("ctrlKey"))
                            && (me.uid.equals(s.str("grantor")) || me.uid.equals(s.str("grantee")))) {
                        it.remove();
                        return Json.obj();
                    }
                }
                throw Fail.of(Api.NO_SHARE, "no such share");
            case "POST external/device/fw/ota/check":
                accounts.me(req);
                Json asked = req.json();
                Json latest = firmware.at(asked.str("productPublicKey"));
                boolean update = latest.str("latestBinVer") != null && newer(latest.str("latestBinVer"), asked.str("binVersion"));
                return new Json(new LinkedHashMap<>(latest.map())).put("devTid", asked.str("devTid")).put("update", update);
            case "GET external/news":
                return Json.obj("result", news);
            default:
                String[] path = req.path.split("/");
                if (path.length == 3 && path[0].equals("device") && req.method.equals("PATCH")) {
                    return rename(owned(accounts.me(req), path[1], path[2]), req.json());
                }
                if (path.length == 2 && path[0].equals("device") && req.method.equals("DELETE")) {
                    return delete(accounts.me(req), path[1], req.q("bindKey"));
                }
                return null;
        }
    }

    private Json list(Accounts.Account me, Api.Req req) {
        List<Json> mine = new ArrayList<>();
        for (Json d : known.values()) {
            if ((me.uid.equals(d.str("ownerUid")) || sharedWith(d, me.uid))
                    && (req.q("devTid").isEmpty() || req.q("devTid").equals(d.str("devTid")))
                    && (req.q("ctrlKey").isEmpty() || req.q("ctrlKey").equals(d.str("ctrlKey")))) {
                mine.add(view(d));
            }
        }
        return req.q("page").isEmpty() ? Json.arr(mine) : Api.page(mine, req).at("content");
    }

    private Json bind(Accounts.Account me, Json asked) {
        Json device = device(asked.str("devTid"), asked.str("bindKey"));
        String owner = device.str("ownerUid");
        if (owner != null && !owner.equals(me.uid) && !Boolean.TRUE.equals(device.get("forceBind"))) {
            throw Fail.of(Api.DEVICE_BOUND, device.str("devTid") + " is bound to another user");
        }
        bind(device, me.uid);
        if (asked.str("deviceName") != null) {
            device.put("name", asked.str("deviceName"));
        }
        return view(device);
    }

    private Json rename(Json device, Json asked) {
        Json target = device;
        if (asked.str("subDevTid") != null) {
            target = null;
            for (Object sub : device.at("subDevices").list()) {
                if (asked.str("subDevTid").equals(new Json(sub).str("devTid"))) {
                    target = new Json(sub);
                }
            }
            if (target == null) {
                throw Fail.of(Api.NO_DEVICE, "no sub-device " + asked.str("subDevTid"));
            }
        }
        target.put("name", asked.str("deviceName"));
        if (asked.str("desc") != null) {
            target.put("desc", asked.str("desc"));
        }
        return Json.obj();
    }

    /** The owner unbinds the device (with its bind key); a grantee drops the share. */
    private Json delete(Accounts.Account me, String devTid, String bindKey) {
        Json device = known.get(devTid);
        if (device != null && me.uid.equals(device.str("ownerUid"))) {
            device(devTid, bindKey);
            shares.removeIf(s -> s.str("devTid").equals(devTid));
            device.map().remove("ownerUid");
            return Json.obj();
        }
        if (device != null && shares.removeIf(s -> s.str("devTid").equals(devTid) && s.str("grantee").equals(me.uid))) {
            return Json.obj();
        }
        throw Fail.of(Api.NO_DEVICE, "no device " + devTid + " of this user");
    }

    /** A device's shares, for its owner, or the grantee's own one. */
    private Json sharesOf(Accounts.Account me, Api.Req req) {
        Json device = known.get(req.q("devTid"));
        if (device == null || !device.str("ctrlKey").equals(req.q("ctrlKey"))) {
            throw Fail.of(Api.NO_DEVICE, "no device " + req.q("devTid") + " with that ctrlKey");
        }
        List<Json> list = new ArrayList<>();
        for (Json s : shares) {
            if (s.str("devTid").equals(req.q("devTid")) && s.str("grantor").equals(req.q("grantor"))
                    && (req.q("grantee").isEmpty() || s.str("grantee").equals(req.q("grantee")))
                    && (me.uid.equals(s.str("grantor")) || me.uid.equals(s.str("grantee")))) {
                Accounts.Account grantor = accounts.byUid(s.str("grantor"));
                Accounts.Account grantee = accounts.byUid(s.str("grantee"));
                list.add(new Json(new LinkedHashMap<>(s.map())).put("grantorName", grantor == null ? "" : grantor.name())
                        .put("granteeName", grantee == null ? "" : grantee.name()));
            }
        }
        return Json.arr(list);
    }

    /** Whether version a (e.g. "1.2.10") comes after b. */
    static boolean newer(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (c != 0) {
                return c > 0;
            }
        }
        return false;
    }
}
