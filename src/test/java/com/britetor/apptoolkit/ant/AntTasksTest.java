/*
 * Writes a build.xml that declares the LDAP and processor tasks, loads it into an Ant Project
 * wired to the shared host's LDAP port and gateway, and runs its targets one at a time, checking
 * their effects in the temp directory or on the host. The last test does not use Ant: it starts
 * its own LDAPS directory and runs the TestLDAP main in a child JVM, checking the directory and
 * the log file it writes.
 */
package com.britetor.apptoolkit.ant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.britetor.apptoolkit.HostFixture;
import com.eibus.soap.HostServices;
import com.eibus.util.system.EIBProperties;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.SelfSignedCertificateGenerator;
import com.unboundid.util.ObjectPair;
import com.unboundid.util.ssl.KeyStoreKeyManager;
import com.unboundid.util.ssl.SSLUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The ant tasks run in Ant from a build.xml, and the TestLDAP main. */
class AntTasksTest {
	private static final String PROCESSOR = "cn=UM Processor,cn=soap nodes," + HostFixture.ORG;

	/**
	 * HostFixture.host() runs first so that the LDAP port property and the gateway port exist
	 * before they are copied into the port and gateway properties; configureProject only parses
	 * the file, and no task runs until executeTarget.
	 */
	private static Project build(Path dir, String targets) throws Exception {
		HostFixture.host();
		File buildFile = dir.resolve("build.xml").toFile();
		Files.write(buildFile.toPath(), ("<project name=\"tasks\">"
				+ "<taskdef name=\"ldap\" classname=\"com.britetor.apptoolkit.ant.LDAPTask\"/>"
				+ "<taskdef name=\"processor\" classname=\"com.britetor.apptoolkit.ant.ProcessorTask\"/>" + targets + "</project>").getBytes());
		Project project = new Project();
		project.init();
		project.setProperty("port", EIBProperties.getProperty("bus.ldap.processor.port", ""));
		project.setProperty("gateway", "http://localhost:" + HostFixture.host().getGatewayPort() + "/cordys");
		project.setProperty("dir", dir.toString());
		ProjectHelper.configureProject(project, buildFile);
		return project;
	}

	@Test
	void ldapImportAndExport(@TempDir Path dir) throws Exception {
		// The LDIF adds an organization under the host's tree and one child entry whose
		// description marks that it came from the file.
		Files.write(dir.resolve("in.ldif"), ("version: 1\n\ndn: o=imported,cn=cordys,o=example\nobjectClass: organization\no: imported\n\n"
				+ "dn: cn=x,o=imported,cn=cordys,o=example\nobjectClass: top\ncn: x\ndescription: from ldif\n").getBytes());
		String ldap = "<ldap host=\"localhost\" port=\"${port}\" user=\"cn=Directory Manager\" password=\"secret\" ssl=\"false\" "
				+ "baseDN=\"o=imported,cn=cordys,o=example\" logfile=\"${dir}/ldap.log\" ";
		Project project = build(dir, "<target name=\"import\">" + ldap + "operation=\"import\" fileLocation=\"${dir}/in.ldif\"/></target>"
				+ "<target name=\"export\">" + ldap + "operation=\"export\" fileLocation=\"${dir}/out.ldif\"/></target>"
				+ "<target name=\"other\">" + ldap + "operation=\"copy\" fileLocation=\"x\"/></target>");

		// Export runs after import in the same project, so the exported file holds the child entry
		// only if the import stored it.
		project.executeTarget("import");
		project.executeTarget("export");

		String exported = new String(Files.readAllBytes(dir.resolve("out.ldif")));
		assertTrue(exported.contains("dn: cn=x,o=imported,cn=cordys,o=example") && exported.contains("description: from ldif"), exported);
		// Any operation other than import or export must stop the build with this exact message.
		assertEquals("invalid operation type,can only be import or export",
				assertThrows(BuildException.class, () -> project.executeTarget("other")).getMessage());
	}

	@Test
	void processorsAreStoppedAndStartedThroughTheGateway(@TempDir Path dir) throws Exception {
		// The three targets share host, organization, monitor and processor attributes and differ
		// only in password and operation.
		String task = "<processor bcphost=\"${gateway}\" orgnizationDN=\"" + HostFixture.ORG + "\" monitorDN=\"cn=monitor\" processorDN=\""
				+ PROCESSOR + "\" ";
		Project project = build(dir, "<target name=\"stop\">" + task + "userName=\"admin\" password=\"admin\" operation=\"Stop\"/></target>"
				+ "<target name=\"start\">" + task + "userName=\"admin\" password=\"admin\" operation=\"Start\"/></target>"
				+ "<target name=\"intruder\">" + task + "userName=\"admin\" password=\"wrong\" operation=\"Stop\"/></target>");

		// HostServices is checked after each target, so each stop or start must have reached the
		// processor through the gateway before executeTarget returns.
		project.executeTarget("stop");
		assertTrue(HostServices.isStopped(PROCESSOR));
		project.executeTarget("start");
		assertFalse(HostServices.isStopped(PROCESSOR));
		// A wrong password must fail the build, with the gateway's authorization error carried in
		// the BuildException message.
		assertTrue(assertThrows(BuildException.class, () -> project.executeTarget("intruder")).getMessage().contains("Authorization failed"));
	}

	@Test
	void testLDAPImportsItsFileOverLDAPS(@TempDir Path dir) throws Exception {
		// A temporary self-signed key store backs the LDAPS listener and is also given to the
		// child JVM as its trust store, so the TLS handshake succeeds.
		ObjectPair<File, char[]> keyStore = SelfSignedCertificateGenerator.generateTemporarySelfSignedCertificate("test", "JKS");
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("o=vendor.example");
		config.addAdditionalBindCredentials("cn=Directory Manager,o=vendor.example", "<password>");
		// A null schema turns off schema checking, so the organization entry is accepted as
		// written.
		config.setSchema(null);
		// The listener uses the fixed port 6366, not a free one; if another process holds it,
		// startListening fails.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPSConfig("ldaps", 6366, new SSLUtil(
				new KeyStoreKeyManager(keyStore.getFirst(), keyStore.getSecond(), "JKS", null), null).createSSLServerSocketFactory()));
		InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
		server.startListening();
		try {
			// The LDIF and the import log both live under a folder named c: inside the temp
			// directory, which is also the child process's working directory.
			Files.createDirectories(dir.resolve("c:"));
			Files.write(dir.resolve("c:/test.ldif"), "version: 1\n\ndn: o=vendor.example\nobjectClass: organization\no: vendor.example\n".getBytes());
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dldap.host=localhost",
					"-Djavax.net.ssl.trustStore=" + keyStore.getFirst(), "-Djavax.net.ssl.trustStorePassword=" + new String(keyStore.getSecond()),
					"-cp", System.getProperty("java.class.path"), TestLDAP.class.getName()).directory(dir.toFile()).inheritIO().start();
			// Exit code 0 is required; the child's output goes to this test's console through
			// inheritIO.
			assertEquals(0, p.waitFor());

			// One entry in the server and the log line together show that the import went over
			// LDAPS.
			assertEquals(1, server.countEntries());
			assertTrue(new String(Files.readAllBytes(dir.resolve("c:/Cordys_LDIF_Import.log"))).contains("Imported 1 entries"));
		} finally {
			// Runs even when an assertion fails, and true also closes open connections, so the
			// fixed port is freed for later runs.
			server.shutDown(true);
		}
	}
}
