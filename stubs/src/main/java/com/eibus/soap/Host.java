/*
 * Stand-in for the Cordys host: its start. Reads <install>/config/wcp.properties, opens the
 * database, starts the in-memory LDAP server when ldap.server.ldif names a seed file, registers
 * the host services, opens the BSF connector (telling the listener of bsf.connector.listener),
 * opens the application connectors of application.connectors (namespace=class;...) and serves the
 * gateway. Stopping it (Ctrl-C) closes them again.
 */
package com.eibus.soap;

import com.cordys.cpc.bsf.busobject.BSF;
import com.cordys.cpc.bsf.busobject.Database;
import com.cordys.cpc.bsf.connector.IOnBsfConnector;
import com.eibus.util.Base64;
import com.eibus.util.system.EIBProperties;
import com.eibus.web.soap.Gateway;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class Host {
    private InMemoryDirectoryServer ldap;
    private IOnBsfConnector listener;
    private final List<ApplicationConnector> connectors = new ArrayList<ApplicationConnector>();
    private Gateway gateway;

    public static Host start() throws Exception {
        Host host = new Host();
        Database.getConnection();
        String ldif = EIBProperties.getProperty("ldap.server.ldif", "");
        if (ldif.length() > 0) {
            InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(
                    EIBProperties.getProperty("ldap.server.base", "o=system").split(";"));
            String password = EIBProperties.getProperty("bus.ldap.processor.password", "");
            config.addAdditionalBindCredentials(EIBProperties.getProperty("bus.ldap.processor.user", ""),
                    password.length() > 0 ? Base64.decode(password) : "");
            config.setSchema(null);
            config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(),
                    Integer.parseInt(EIBProperties.getProperty("bus.ldap.processor.port", "389")), null));
            host.ldap = new InMemoryDirectoryServer(config);
            host.ldap.importFromLDIF(true, new File(EIBProperties.getInstallDir(), ldif));
            host.ldap.startListening();
        }
        HostServices.register();
        String listener = EIBProperties.getProperty("bsf.connector.listener", "");
        if (listener.length() > 0) {
            host.listener = (IOnBsfConnector) Class.forName(listener).getConstructor().newInstance();
            host.listener.onOpenConnector(BSF.getConnector());
        }
        for (String entry : EIBProperties.getProperty("application.connectors", "").split(";")) {
            int eq = entry.lastIndexOf('=');
            if (eq > 0) {
                ApplicationConnector c = (ApplicationConnector) Class.forName(entry.substring(eq + 1).trim())
                        .getConstructor().newInstance();
                c.setProcessor(Processor.getInstance(), 0);
                c.open(Processor.getInstance());
                host.connectors.add(c);
                Bus.register(entry.substring(0, eq).trim(), c);
            }
        }
        host.gateway = new Gateway(Integer.parseInt(EIBProperties.getProperty("gateway.port", "8080")));
        host.gateway.start();
        return host;
    }

    public int getGatewayPort() {
        return gateway.getPort();
    }

    public void stop() {
        gateway.stop();
        for (ApplicationConnector c : connectors) {
            c.close(Processor.getInstance());
        }
        if (listener != null) {
            listener.onCloseConnector(BSF.getConnector());
        }
        if (ldap != null) {
            ldap.shutDown(true);
        }
    }

    public static void main(String[] args) throws Exception {
        Host host = start();
        Runtime.getRuntime().addShutdownHook(new Thread(host::stop));
        System.out.println("Gateway: http://localhost:" + host.getGatewayPort() + Gateway.PATH);
        Thread.currentThread().join();
    }
}
