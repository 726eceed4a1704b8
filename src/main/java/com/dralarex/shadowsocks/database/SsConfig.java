/*
 * Holds one proxy server profile: endpoint and credentials, cipher, ports, routing and DNS
 * choices, per-app lists, traffic counters and protocol-specific JSON, with field initializers
 * supplying the defaults. Instances cross Android component boundaries as a Parcelable.
 * writeToParcel emits every field in a fixed sequence, and the Parcel constructor reads them back
 * in that same sequence. Several accessors combine fields instead of returning one: UDP DNS and
 * logging read as off whenever isUseGo is set, and the protocol checks compare proto against fixed
 * tags. The attached GtsInfo is held in memory only and is not written to the parcel.
 */
package com.dralarex.shadowsocks.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.dralarex.shadowsocks.Constants;
import com.dralarex.shadowsocks.gts.GtsInfo;

import java.util.Date;

public class SsConfig implements Parcelable {
    public String name = "default";

    public String host = "";

    public String password = "";

    /**
     * Default cipher name for the no-argument constructor; the five-argument constructor replaces
     * it.
     */
    public String method = "aes-256-cfb";

    public int remotePort = 12345;

    public int localPort = Constants.Default.LOCAL_PORT;

    public String route = "all";

    /**
     * With no initializer, server, url and username start as null; writeString and readString keep
     * a null as null.
     */
    public String server;

    public String url;

    public String username;

    /**
     * Boxed flags such as this one are parceled with writeValue, while the primitive booleans
     * further down go out as a single byte each.
     */
    public Boolean proxyApps = false;

    public Boolean bypass = false;

    public Boolean udpdns = false;

    public Boolean isChinaDns = false;

    public Boolean auth = false;

    public Boolean ipv6 = false;

    public String individual = "";

    public String directApps = "";

    /**
     * Byte counters kept as boxed Long, starting at zero and parceled with writeValue.
     */
    public Long tx = 0L;

    public Long rx = 0L;

    /**
     * Defaults to the moment the object is built.
     */
    public Date date = new Date();

    /**
     * Null until set; the Parcel constructor restores a null here rather than zero.
     */
    public Long userOrder = null;

    /**
     * Raw flag only; isEnableLog() also requires isUseGo to be false before it reports logging as
     * on.
     */
    public boolean isEnableLog;

    public boolean isKillSwitch = true;

    public boolean killSwitchStopVpn = false;

    public int sswTimeout = 5;

    public Boolean isUseGo = false;

    /**
     * Protocol tag read by isSsProto, isGts, isTrojan and isWebSocket, which match the exact
     * strings "SS", "GTS", "TROJAN" and "SSW". Matching is case-sensitive, so "ss" matches none of
     * them.
     */
    public String proto = "SS";

    public String route_path = Constants.Route_PATH.BYPASS;

    public Boolean isSupportApp = true;

    /**
     * writeValue and readValue carry a null through a parcel unchanged.
     */
    public Boolean isEnableMpx = false;

    public Boolean isRemoteDns = true;

    public Boolean isBypassSelf = true;

    public String trojanJson;

    public String gstJson;

    /**
     * Required by Parcelable. It rebuilds an instance through the Parcel constructor, and newArray
     * only allocates an array of nulls.
     */
    public static final Creator<SsConfig> CREATOR = new Creator<SsConfig>() {
        @Override
        public SsConfig createFromParcel(Parcel source) {
            return new SsConfig(source);
        }

        @Override
        public SsConfig[] newArray(int size) {
            return new SsConfig[size];
        }
    };

    public SsConfig() {
    }

    /**
     * Sets only the five connection fields; every other field keeps its initializer default.
     */
    public SsConfig(String name, String host, String password, String method, int remotePort) {
        this.name = name;
        this.host = host;
        this.password = password;
        this.method = method;
        this.remotePort = remotePort;
    }

    /**
     * Must read in exactly the order writeToParcel writes, using the paired read for each write
     * call: readString for writeString, readValue for writeValue, readByte for writeByte. A field
     * added to one side only shifts every later value.
     */
    public SsConfig(Parcel in) {
        this.name = in.readString();
        this.host = in.readString();
        this.password = in.readString();
        this.method = in.readString();
        this.remotePort = in.readInt();
        this.localPort = in.readInt();
        this.route = in.readString();
        this.server = in.readString();
        this.url = in.readString();
        this.username = in.readString();
        this.proxyApps = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.bypass = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.udpdns = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.isChinaDns = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.auth = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.ipv6 = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.individual = in.readString();
        this.directApps = in.readString();
        this.tx = (Long) in.readValue(Long.class.getClassLoader());
        this.rx = (Long) in.readValue(Long.class.getClassLoader());
        long tmpDate = in.readLong();
        // writeToParcel writes -1 for a null date, so -1 maps back to null; any other value
        // becomes a Date at that many milliseconds.
        this.date = tmpDate == -1 ? null : new Date(tmpDate);
        this.userOrder = (Long) in.readValue(Long.class.getClassLoader());
        // Any nonzero byte reads as true, matching the 1 or 0 written for these primitive flags.
        this.isEnableLog = in.readByte() != 0;
        this.isKillSwitch = in.readByte() != 0;
        this.killSwitchStopVpn = in.readByte() != 0;
        this.sswTimeout = in.readInt();
        this.isUseGo = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.proto = in.readString();
        this.route_path = in.readString();
        this.isSupportApp = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.isEnableMpx = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.isRemoteDns = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.isBypassSelf = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.trojanJson = in.readString();
        this.gstJson = in.readString();
    }

    public String getName() {
        return name;
    }

    public String getHost() {
        return host;
    }

    public String getPassword() {
        return password;
    }

    public String getMethod() {
        return method;
    }

    public int getRemotePort() {
        return remotePort;
    }

    public int getLocalPort() {
        return localPort;
    }

    public String getRoute() {
        return route;
    }

    public Boolean isProxyApps() {
        return proxyApps;
    }

    public Boolean isBypass() {
        return bypass;
    }

    public Boolean isUdpdns() {
        // Forced false whenever isUseGo is set. For example, udpdns true with isUseGo true gives
        // false, and udpdns true with isUseGo false gives true.
        return udpdns && !isUseGo();
    }

    public Boolean isAuth() {
        return auth;
    }

    public Boolean isIpv6() {
        return ipv6;
    }

    public String getIndividual() {
        return individual;
    }

    public Long getTx() {
        return tx;
    }

    public Long getRx() {
        return rx;
    }

    public Date getDate() {
        return date;
    }

    public Long getUserOrder() {
        return userOrder;
    }

    public boolean isUseGo() {
        return isUseGo;
    }

    public boolean isSsProto() {
        return "SS".equals(proto);
    }

    public boolean isWebSocket() {
        // Needs both the isUseGo flag and proto "SSW"; proto "SSW" with isUseGo false reports
        // false.
        return isUseGo() && "SSW".equals(proto);
    }

    public boolean isGts() {
        return "GTS".equals(proto);
    }

    public boolean isEnableLog() {
        // Logging reads as on only when the flag is set and isUseGo is false.
        return !isUseGo() && isEnableLog;
    }

    /**
     * getDnsIp and getDnsPort both branch on isChinaDns alone, so the address and the port always
     * come from the same pair of Constants.Default values.
     */
    public String getDnsIp() {
        if (isChinaDns) {
            return Constants.Default.CHINA_ALI_DNS;
        } else {
            return Constants.Default.CLOUDFLARE_DNS;
        }
    }

    public int getDnsPort() {
        if (isChinaDns) {
            return Constants.Default.CHINA_ALI_DNS_PORT;
        } else {
            return Constants.Default.CLOUDFLARE_DNS_PORT;
        }
    }

    /**
     * Lists every parceled field by name; mGtsInfo is not included.
     */
    @Override
    public String toString() {
        return "SsConfig{" +
                "name='" + name + '\'' +
                ", host='" + host + '\'' +
                ", password='" + password + '\'' +
                ", method='" + method + '\'' +
                ", remotePort=" + remotePort +
                ", localPort=" + localPort +
                ", route='" + route + '\'' +
                ", server='" + server + '\'' +
                ", url='" + url + '\'' +
                ", username='" + username + '\'' +
                ", proxyApps=" + proxyApps +
                ", bypass=" + bypass +
                ", udpdns=" + udpdns +
                ", isChinaDns=" + isChinaDns +
                ", auth=" + auth +
                ", ipv6=" + ipv6 +
                ", individual='" + individual + '\'' +
                ", directApps='" + directApps + '\'' +
                ", tx=" + tx +
                ", rx=" + rx +
                ", date=" + date +
                ", userOrder=" + userOrder +
                ", isEnableLog=" + isEnableLog +
                ", isKillSwitch=" + isKillSwitch +
                ", killSwitchStopVpn=" + killSwitchStopVpn +
                ", sswTimeout=" + sswTimeout +
                ", isUseGo=" + isUseGo +
                ", proto='" + proto + '\'' +
                ", route_path='" + route_path + '\'' +
                ", isSupportApp=" + isSupportApp +
                ", isEnableMpx=" + isEnableMpx +
                ", isRemoteDns=" + isRemoteDns +
                ", isBypassSelf=" + isBypassSelf +
                ", trojanJson='" + trojanJson + '\'' +
                ", gstJson='" + gstJson + '\'' +
                '}';
    }

    public boolean isTrojan() {
        return "TROJAN".equals(proto);
    }

    /**
     * Zero signals that no file descriptors are among the written fields.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the wire layout the Parcel constructor depends on, so reorder both
        // sides together.
        dest.writeString(this.name);
        dest.writeString(this.host);
        dest.writeString(this.password);
        dest.writeString(this.method);
        dest.writeInt(this.remotePort);
        dest.writeInt(this.localPort);
        dest.writeString(this.route);
        dest.writeString(this.server);
        dest.writeString(this.url);
        dest.writeString(this.username);
        dest.writeValue(this.proxyApps);
        dest.writeValue(this.bypass);
        dest.writeValue(this.udpdns);
        dest.writeValue(this.isChinaDns);
        dest.writeValue(this.auth);
        dest.writeValue(this.ipv6);
        dest.writeString(this.individual);
        dest.writeString(this.directApps);
        dest.writeValue(this.tx);
        dest.writeValue(this.rx);
        // A null date is written as -1 because writeLong cannot carry null.
        dest.writeLong(this.date != null ? this.date.getTime() : -1);
        dest.writeValue(this.userOrder);
        dest.writeByte(this.isEnableLog ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isKillSwitch ? (byte) 1 : (byte) 0);
        dest.writeByte(this.killSwitchStopVpn ? (byte) 1 : (byte) 0);
        dest.writeInt(this.sswTimeout);
        dest.writeValue(this.isUseGo);
        dest.writeString(this.proto);
        dest.writeString(this.route_path);
        dest.writeValue(this.isSupportApp);
        dest.writeValue(this.isEnableMpx);
        dest.writeValue(this.isRemoteDns);
        dest.writeValue(this.isBypassSelf);
        dest.writeString(this.trojanJson);
        dest.writeString(this.gstJson);
    }

    /**
     * Not written by writeToParcel, so an instance rebuilt from a parcel starts with this unset.
     */
    private GtsInfo mGtsInfo;

    public GtsInfo getGtsInfo() {
        // While the field is unset, each call returns a new empty GtsInfo that is not stored, so
        // edits to it are lost; call setGtsInfo to keep one.
        if (mGtsInfo == null) {
            return new GtsInfo();
        }
        return mGtsInfo;
    }

    public void setGtsInfo(GtsInfo gtsInfo) {
        mGtsInfo = gtsInfo;
    }
}
