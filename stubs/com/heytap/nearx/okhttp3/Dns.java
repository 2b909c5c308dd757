// Stand-in for the OkHttp fork's Dns (com.heytap.nearx.okhttp3): host name to addresses; SYSTEM asks the platform.
package com.heytap.nearx.okhttp3;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

public interface Dns {
    Dns SYSTEM = hostname -> Arrays.asList(InetAddress.getAllByName(hostname));

    List<InetAddress> lookup(String hostname) throws UnknownHostException;
}
