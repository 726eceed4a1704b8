/*
 * Holds a tree of configuration values in plain mutable objects. The outer class carries top-level
 * addresses, ports, logging settings and a password list, and each static nested class groups one
 * section: TLS, TCP, multiplexing, routing, websocket, shadowsocks, transport plugin, forward
 * proxy, database and API settings. Every getter returns its field and every setter overwrites it,
 * with no validation, conversion or defaulting, so whatever a caller or deserializer stores is
 * exactly what later readers see. Fields keep underscore-separated names, and accessor names
 * repeat them after get, set or is, so field names and property names stay aligned. Nested
 * sections start out null and must be created and attached through their setters before code reads
 * into them.
 */
package com.dralarex.shadowsocks.trojan;

import java.util.List;

/**
 * Fields that are never set keep Java defaults: null for strings, lists and nested sections, 0 for
 * ints and false for booleans. A freshly constructed instance therefore has no addresses, zero
 * ports and every flag off.
 */
public class TrojanInfo {

    /**
     * Any string is accepted here; nothing in this class restricts it to a fixed set of run modes.
     */
    private String run_type;
    private String local_addr;
    private String remote_addr;
    /**
     * Ports are bare ints with no range check, so 0 (the unset default), negative values or values
     * above 65535 are stored and returned unchanged.
     */
    private int local_port;
    private int remote_port;
    /**
     * The level is kept as a raw int and is not mapped to named levels in this class.
     */
    private int log_level;
    private String log_file;
    private boolean disable_http_check;

    /**
     * Stored as given with no unit conversion, and 0 when unset.
     */
    private int udp_timeout;
    /**
     * Section objects are held by reference, so changes made later to a bean passed into a setter
     * show through the matching getter.
     */
    private TrojanInfo.SslBean ssl;
    private TrojanInfo.TcpBean tcp;
    private TrojanInfo.MuxBean mux;
    private TrojanInfo.RouterBean router;
    private TrojanInfo.WebsocketBean websocket;
    private TrojanInfo.ShadowsocksBean shadowsocks;
    private TrojanInfo.TransportPluginBean transport_plugin;
    private TrojanInfo.ForwardProxyBean forward_proxy;
    private TrojanInfo.MysqlBean mysql;
    private TrojanInfo.ApiBean api;
    /**
     * Unlike the String passwords in the nested sections, this is a list with a wildcard element
     * type. Readers get elements as Object, and no element except null can be added through this
     * reference.
     */
    private List<?> password;

    public String getRun_type() {
        return run_type;
    }

    public void setRun_type(String run_type) {
        this.run_type = run_type;
    }

    public String getLocal_addr() {
        return local_addr;
    }

    public void setLocal_addr(String local_addr) {
        this.local_addr = local_addr;
    }

    public String getRemote_addr() {
        return remote_addr;
    }

    public void setRemote_addr(String remote_addr) {
        this.remote_addr = remote_addr;
    }

    public int getLog_level() {
        return log_level;
    }

    public void setLog_level(int log_level) {
        this.log_level = log_level;
    }

    public String getLog_file() {
        return log_file;
    }

    public void setLog_file(String log_file) {
        this.log_file = log_file;
    }

    public boolean isDisable_http_check() {
        return disable_http_check;
    }

    public void setDisable_http_check(boolean disable_http_check) {
        this.disable_http_check = disable_http_check;
    }

    public int getUdp_timeout() {
        return udp_timeout;
    }

    public void setUdp_timeout(int udp_timeout) {
        this.udp_timeout = udp_timeout;
    }

    /**
     * Returns null until setSsl is called, so a chain like getSsl().getSni() on a new instance
     * throws NullPointerException. The same holds for every section getter below.
     */
    public SslBean getSsl() {
        return ssl;
    }

    public void setSsl(SslBean ssl) {
        this.ssl = ssl;
    }

    /**
     * The port accessors sit after the ssl accessors but read and write the fields declared near
     * the top. The order of members does not change behaviour.
     */
    public int getLocal_port() {
        return local_port;
    }

    public void setLocal_port(int local_port) {
        this.local_port = local_port;
    }

    public int getRemote_port() {
        return remote_port;
    }

    public void setRemote_port(int remote_port) {
        this.remote_port = remote_port;
    }

    public TcpBean getTcp() {
        return tcp;
    }

    public void setTcp(TcpBean tcp) {
        this.tcp = tcp;
    }

    public MuxBean getMux() {
        return mux;
    }

    public void setMux(MuxBean mux) {
        this.mux = mux;
    }

    public RouterBean getRouter() {
        return router;
    }

    public void setRouter(RouterBean router) {
        this.router = router;
    }

    public WebsocketBean getWebsocket() {
        return websocket;
    }

    public void setWebsocket(WebsocketBean websocket) {
        this.websocket = websocket;
    }

    public ShadowsocksBean getShadowsocks() {
        return shadowsocks;
    }

    public void setShadowsocks(ShadowsocksBean shadowsocks) {
        this.shadowsocks = shadowsocks;
    }

    public TransportPluginBean getTransport_plugin() {
        return transport_plugin;
    }

    public void setTransport_plugin(TransportPluginBean transport_plugin) {
        this.transport_plugin = transport_plugin;
    }

    public ForwardProxyBean getForward_proxy() {
        return forward_proxy;
    }

    public void setForward_proxy(ForwardProxyBean forward_proxy) {
        this.forward_proxy = forward_proxy;
    }

    public MysqlBean getMysql() {
        return mysql;
    }

    public void setMysql(MysqlBean mysql) {
        this.mysql = mysql;
    }

    public ApiBean getApi() {
        return api;
    }

    public void setApi(ApiBean api) {
        this.api = api;
    }

    /**
     * Returns the stored list itself, not a copy. Calling remove or clear on it changes this
     * object's password list.
     */
    public List<?> getPassword() {
        return password;
    }

    /**
     * Stores the caller's list by reference, including null. Later edits the caller makes to that
     * list are visible here.
     */
    public void setPassword(List<?> password) {
        this.password = password;
    }

    /**
     * Groups an enabled flag, an address, a port and a TLS subsection. The flag is only stored; no
     * getter in this class checks it before returning the other fields.
     */
    public static class ApiBean {

        private boolean enabled;
        private String api_addr;
        private int api_port;
        /**
         * The type is SslBeanX, not the outer SslBean, so the outer TLS section cannot be passed
         * to setSsl here.
         */
        private TrojanInfo.ApiBean.SslBeanX ssl;

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public String getApi_addr() {
            return api_addr;
        }

        public void setApi_addr(String api_addr) {
            this.api_addr = api_addr;
        }

        public int getApi_port() {
            return api_port;
        }

        public void setApi_port(int api_port) {
            this.api_port = api_port;
        }

        /**
         * Null until setSsl is called on this ApiBean, separately from the outer ssl field.
         */
        public SslBeanX getSsl() {
            return ssl;
        }

        public void setSsl(SslBeanX ssl) {
            this.ssl = ssl;
        }

        /**
         * Holds an enabled flag, key and cert strings, a verify_client flag and a client_cert
         * list. Each value is independent, so enabling verification does not require the list to
         * be non-null.
         */
        public static class SslBeanX {

            private boolean enabled;
            private String key;
            private String cert;
            private boolean verify_client;
            /**
             * Wildcard element type. Readers get Object elements, and the list is stored and
             * returned by reference.
             */
            private List<?> client_cert;

            public boolean isEnabled() {
                return enabled;
            }

            public void setEnabled(boolean enabled) {
                this.enabled = enabled;
            }

            public String getKey() {
                return key;
            }

            public void setKey(String key) {
                this.key = key;
            }

            public String getCert() {
                return cert;
            }

            public void setCert(String cert) {
                this.cert = cert;
            }

            public boolean isVerify_client() {
                return verify_client;
            }

            public void setVerify_client(boolean verify_client) {
                this.verify_client = verify_client;
            }

            public List<?> getClient_cert() {
                return client_cert;
            }

            public void setClient_cert(List<?> client_cert) {
                this.client_cert = client_cert;
            }
        }
    }

    /**
     * Holds connection settings as separate fields: address, port, database name, username,
     * password and check_rate. Nothing combines them or checks that they are consistent.
     */
    public static class MysqlBean {

        private boolean enabled;
        private String server_addr;
        private int server_port;
        private String database;
        private String username;
        /**
         * Held and returned as a plain String, separate from the outer password list.
         */
        private String password;
        /**
         * A bare int with no unit conversion and no lower bound; 0 when unset.
         */
        private int check_rate;

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public String getServer_addr() {
            return server_addr;
        }

        public void setServer_addr(String server_addr) {
            this.server_addr = server_addr;
        }

        public int getServer_port() {
            return server_port;
        }

        public void setServer_port(int server_port) {
            this.server_port = server_port;
        }

        public String getDatabase() {
            return database;
        }

        public void setDatabase(String database) {
            this.database = database;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public int getCheck_rate() {
            return check_rate;
        }

        public void setCheck_rate(int check_rate) {
            this.check_rate = check_rate;
        }
    }

    /**
     * Holds an enabled flag, an address and port pair, and optional username and password strings.
     * The credentials may stay null while enabled is true.
     */
    public static class ForwardProxyBean {

        private boolean enabled;
        private String proxy_addr;
        /**
         * No range check; 0 when unset.
         */
        private int proxy_port;
        private String username;
        private String password;

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public String getProxy_addr() {
            return proxy_addr;
        }

        public void setProxy_addr(String proxy_addr) {
            this.proxy_addr = proxy_addr;
        }

        public int getProxy_port() {
            return proxy_port;
        }

        public void setProxy_port(int proxy_port) {
            this.proxy_port = proxy_port;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }
    }

    /**
     * Holds a flag, a type, a command and an option string, plus two lists. Each value is stored
     * independently, and nothing here joins command, option and arg together.
     */
    public static class TransportPluginBean {

        private boolean enabled;
        private String type;
        private String command;
        private String option;
        /**
         * Both arg and env are wildcard lists kept by reference. Their elements come back as
         * Object, and their format is not fixed by this class.
         */
        private List<?> arg;
        private List<?> env;

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getCommand() {
            return command;
        }

        public void setCommand(String command) {
            this.command = command;
        }

        public String getOption() {
            return option;
        }

        public void setOption(String option) {
            this.option = option;
        }

        public List<?> getArg() {
            return arg;
        }

        public void setArg(List<?> arg) {
            this.arg = arg;
        }

        public List<?> getEnv() {
            return env;
        }

        public void setEnv(List<?> env) {
            this.env = env;
        }
    }

    /**
     * Holds an enabled flag, a method string and a password string. The method name is not checked
     * against any list of supported values here.
     */
    public static class ShadowsocksBean {

        private boolean enabled;
        private String method;
        private String password;

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public String getMethod() {
            return method;
        }

        public void setMethod(String method) {
            this.method = method;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }
    }

    /**
     * Path and host are free strings. Neither is checked for a leading slash or a valid host form.
     */
    public static class WebsocketBean {

        private boolean enabled;
        private String path;
        private String host;

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }
    }

    /**
     * Holds a default policy, a domain strategy, geoip and geosite strings, and three lists:
     * bypass, proxy and block. Nothing here keeps those lists disjoint, so the same entry can
     * appear in more than one, and this class does not decide which list wins.
     */
    public static class RouterBean {

        private boolean enabled;
        private String default_policy;
        private String domain_strategy;
        private String geoip;
        private String geosite;
        /**
         * Each of the three lists is a wildcard list stored by reference, and is null until set.
         */
        private List<?> bypass;
        private List<?> proxy;
        private List<?> block;

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public String getDefault_policy() {
            return default_policy;
        }

        public void setDefault_policy(String default_policy) {
            this.default_policy = default_policy;
        }

        public String getDomain_strategy() {
            return domain_strategy;
        }

        public void setDomain_strategy(String domain_strategy) {
            this.domain_strategy = domain_strategy;
        }

        public String getGeoip() {
            return geoip;
        }

        public void setGeoip(String geoip) {
            this.geoip = geoip;
        }

        public String getGeosite() {
            return geosite;
        }

        public void setGeosite(String geosite) {
            this.geosite = geosite;
        }

        public List<?> getBypass() {
            return bypass;
        }

        public void setBypass(List<?> bypass) {
            this.bypass = bypass;
        }

        public List<?> getProxy() {
            return proxy;
        }

        public void setProxy(List<?> proxy) {
            this.proxy = proxy;
        }

        public List<?> getBlock() {
            return block;
        }

        public void setBlock(List<?> block) {
            this.block = block;
        }
    }

    /**
     * Holds an enabled flag and two ints. Concurrency and idle timeout are stored without any
     * minimum, so 0 or negative values pass through unchanged.
     */
    public static class MuxBean {

        private boolean enabled;
        private int concurrency;
        private int idle_timeout;

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public int getConcurrency() {
            return concurrency;
        }

        public void setConcurrency(int concurrency) {
            this.concurrency = concurrency;
        }

        public int getIdle_timeout() {
            return idle_timeout;
        }

        public void setIdle_timeout(int idle_timeout) {
            this.idle_timeout = idle_timeout;
        }
    }

    /**
     * Holds three independent booleans, all false on a new instance. The accessors are declared in
     * a different order than the fields, which has no effect on behaviour.
     */
    public static class TcpBean {

        private boolean prefer_ipv4;
        private boolean no_delay;
        private boolean keep_alive;

        public boolean isNo_delay() {
            return no_delay;
        }

        public void setNo_delay(boolean no_delay) {
            this.no_delay = no_delay;
        }

        public boolean isKeep_alive() {
            return keep_alive;
        }

        public void setKeep_alive(boolean keep_alive) {
            this.keep_alive = keep_alive;
        }

        public boolean isPrefer_ipv4() {
            return prefer_ipv4;
        }

        public void setPrefer_ipv4(boolean prefer_ipv4) {
            this.prefer_ipv4 = prefer_ipv4;
        }

    }

    /**
     * The largest section. It holds verification flags, cert, key and key password strings, cipher
     * and curve strings, SNI, session flags, a plain HTTP response string, a fallback address and
     * port pair, a fingerprint string and an ALPN list. Each field is set and read on its own, and
     * the class enforces no pairing such as requiring a key when a cert is present.
     */
    public static class SslBean {

        private boolean verify;
        private boolean verify_hostname;
        private String cert;
        private String key;
        /**
         * Stored and returned as given; it may be null while key is set.
         */
        private String key_password;
        private String cipher;
        private String curves;
        private boolean prefer_server_cipher;
        private String sni;
        private boolean session_ticket;
        private boolean reuse_session;
        private String plain_http_response;
        private String fallback_addr;
        /**
         * Fallback address and port are set independently, so the address can be null while the
         * port is non-zero, or the reverse. The port is 0 when unset and has no range check.
         */
        private int fallback_port;
        private String fingerprint;

        /**
         * The only list with a concrete element type, so entries read back as String without a
         * cast, and callers can add strings through it.
         */
        private List<String> alpn;

        public boolean isVerify() {
            return verify;
        }

        public void setVerify(boolean verify) {
            this.verify = verify;
        }

        public boolean isVerify_hostname() {
            return verify_hostname;
        }

        public void setVerify_hostname(boolean verify_hostname) {
            this.verify_hostname = verify_hostname;
        }

        public String getCert() {
            return cert;
        }

        public void setCert(String cert) {
            this.cert = cert;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getKey_password() {
            return key_password;
        }

        public void setKey_password(String key_password) {
            this.key_password = key_password;
        }

        public String getCipher() {
            return cipher;
        }

        public void setCipher(String cipher) {
            this.cipher = cipher;
        }

        public String getCurves() {
            return curves;
        }

        public void setCurves(String curves) {
            this.curves = curves;
        }

        public boolean isPrefer_server_cipher() {
            return prefer_server_cipher;
        }

        public void setPrefer_server_cipher(boolean prefer_server_cipher) {
            this.prefer_server_cipher = prefer_server_cipher;
        }

        public String getSni() {
            return sni;
        }

        public void setSni(String sni) {
            this.sni = sni;
        }

        public boolean isSession_ticket() {
            return session_ticket;
        }

        public void setSession_ticket(boolean session_ticket) {
            this.session_ticket = session_ticket;
        }

        public boolean isReuse_session() {
            return reuse_session;
        }

        public void setReuse_session(boolean reuse_session) {
            this.reuse_session = reuse_session;
        }

        public String getPlain_http_response() {
            return plain_http_response;
        }

        public void setPlain_http_response(String plain_http_response) {
            this.plain_http_response = plain_http_response;
        }

        public String getFallback_addr() {
            return fallback_addr;
        }

        public void setFallback_addr(String fallback_addr) {
            this.fallback_addr = fallback_addr;
        }

        public int getFallback_port() {
            return fallback_port;
        }

        public void setFallback_port(int fallback_port) {
            this.fallback_port = fallback_port;
        }

        public String getFingerprint() {
            return fingerprint;
        }

        public void setFingerprint(String fingerprint) {
            this.fingerprint = fingerprint;
        }

        /**
         * Returns the stored list itself. Adding or removing entries through the result changes
         * this bean's ALPN value directly.
         */
        public List<String> getAlpn() {
            return alpn;
        }

        /**
         * Stores the reference as given, including null. The caller's later changes to that list
         * are seen by getAlpn.
         */
        public void setAlpn(List<String> alpn) {
            this.alpn = alpn;
        }

    }
}
