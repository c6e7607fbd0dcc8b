/*
 * Sets up an organization's directory structure from a SOAP request template, but only when the
 * organization has no "cn=organizational depts" container yet. The template is read as UTF-8 and
 * each "{organizationDN}" placeholder found is replaced with the given organization DN. The
 * resulting text is parsed into an envelope and sent through SOAPSender. No response content is
 * built, so commit and abort have nothing to do.
 */
package com.britetor.apptoolkit.applicationconnector.um.methods;

import com.britetor.apptoolkit.applicationconnector.um.UMAbstractMethod;
import com.britetor.apptoolkit.applicationconnector.um.exceptions.UMException;
import com.britetor.apptoolkit.applicationconnector.um.messages.LogMessages;
import com.britetor.apptoolkit.applicationconnector.um.util.Util;
import com.britetor.apptoolkit.util.FileUtil;
import com.britetor.apptoolkit.util.SOAPSender;
import com.eibus.util.system.EIBProperties;
import com.eibus.xml.nom.Node;
import com.novell.ldap.LDAPEntry;

import java.io.File;
import java.nio.charset.Charset;

/**
 * initialize.
 */
public class InitializeMethod extends UMAbstractMethod
{
	/**
	 * Resolved once at class load to "<install
	 * dir>/components/apptoolkit/InitializeSOAPRequest.xml".
	 */
	private static final String	DEFINITION_FILE	= EIBProperties.getInstallDir() + File.separator + "components"
			+ File.separator + "apptoolkit" + File.separator + "InitializeSOAPRequest.xml";
    private String dn;

    @Override
    public void abort()
    {
    }

    @Override
    public void commit()
    {
    }

    @Override
    public boolean prepare() throws UMException
    {
        dn = Node.getDataElementNS(requestInterface, "dn", "http://schemas.cordys.com/1.0/umservice", "");
        if (!Util.isOrgDN(dn))
            throw new UMException(LogMessages.INVALID_DN, dn);

        try
        {
            String deptDN = "cn=organizational depts,"+dn;
            LDAPEntry entry = null;
            try
            {
                entry = directory.read(deptDN);
            }
            catch (Exception ex)
            {
                // A missing departments container means not yet initialized; any other read
                // failure aborts the request.
                if (!Util.isMissingEntry(ex))
                    throw ex;
            }

            // already initialized when the departments container exists
            if (entry != null)
                return true;

            File soapRequestFile = new File(DEFINITION_FILE);
			StringBuffer soapRequestString = FileUtil.getStringBufferFromFile(soapRequestFile,Charset.forName("utf-8"));
            int locationIndex = soapRequestString.indexOf("{organizationDN}");
            // Each pass rescans from the start after replacing one placeholder, and stops when
            // indexOf no longer returns a positive index.
            while (locationIndex > 0)
            {
                soapRequestString.replace(locationIndex, locationIndex + "{organizationDN}".length(), dn);
                locationIndex = soapRequestString.indexOf("{organizationDN}");
            }
			// The text is encoded back to UTF-8 bytes and parsed into the shared document; the
			// returned handle is the envelope node.
			int iEnvelop = document.load(soapRequestString.toString().getBytes("utf-8"));
            SOAPSender.sendSOAPRequest(iEnvelop, null, dn);
            return true;
        }
        catch (Exception ex)
        {
            // Failures while reading the template, parsing or sending are all reported as
            // TRANSACTION_ERROR carrying the request XML.
            throw new UMException(LogMessages.TRANSACTION_ERROR, Node.writeToString(requestInterface, true));
        }

    }

}
