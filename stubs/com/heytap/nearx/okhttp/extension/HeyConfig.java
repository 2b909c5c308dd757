// Stand-in for the OkHttp fork's network SDK settings (com.heytap.nearx.okhttp.extension): the fields
// HeyCenterInitializer.init reads, set by the caller, each with a default.
package com.heytap.nearx.okhttp.extension;

import android.content.Context;

import com.heytap.common.LogLevel;
import com.heytap.common.LogHook;
import com.heytap.common.interfaces.DetectListener;
import com.heytap.common.interfaces.ErrorLogger;
import com.heytap.httpdns.allnet.AllnetDnsConfig;
import com.heytap.httpdns.dnsunion.DnsTimeConfig;
import com.heytap.httpdns.env.EnvType;
import com.heytap.httpdns.env.HttpDnsConfig;
import com.heytap.nearx.okhttp.extension.api.IPv6Config;
import com.heytap.nearx.taphttp.statitics.HttpStatConfig;
import com.heytap.trace.TraceSettings;

import java.util.concurrent.ExecutorService;

public class HeyConfig {
    public Context context;
    public String appId = "";
    public LogLevel logLevel = LogLevel.LEVEL_INFO;
    public LogHook logHook;
    public String heyTapId;
    public boolean allUseGlsbKey;
    public DnsTimeConfig dnsTimeConfig = new DnsTimeConfig();
    public HttpStatConfig statConfig = new HttpStatConfig();
    public ExecutorService threadPool;
    public IPv6Config iPv6Config = new IPv6Config();
    public TraceSettings appTraceConfig = new TraceSettings();
    public String cloudProductId = "";
    public String cloudRegion = "";
    public String channelId = "";
    public String builderNum = "";
    public EnvType apiEnv = EnvType.RELEASE;
    public HttpDnsConfig httpDnsConfig = new HttpDnsConfig();
    public AllnetDnsConfig extDnsConf = new AllnetDnsConfig();
    public boolean enableQuic;
    public String defUserAgent;
    public ErrorLogger unexpectedCallback;
    public boolean enableNetDetect;
    public DetectListener detectListener;
    public boolean enableCollector;

    @Override
    public String toString() {
        return "HeyConfig(appId=" + appId + ", cloudProductId=" + cloudProductId + ", apiEnv=" + apiEnv
                + ", httpDns=" + httpDnsConfig.isEnabled() + ", extDns=" + extDnsConf.isEnabled() + ")";
    }
}
