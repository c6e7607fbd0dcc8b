/*
 * Sends SOAP requests through one connector that the class opens when it is loaded, and rebuilds
 * each caller's envelope as a new method created for a chosen user and organization. Both senders
 * read the local name and namespace of the first method in the caller's Body, create a fresh
 * method with them, copy its child nodes over, send the new root envelope, wait for the reply and
 * pick the first element of the response Body. The save-to-file variant writes the result of
 * getSOAPResult to a temporary file. addMethod, getBody and getEnvelope let sendSOAPRequest carry
 * further Body methods.
 */
package com.britetor.apptoolkit.util;

import com.cordys.cpc.bsf.busobject.BSF;
import com.britetor.apptoolkit.logging.AppLogger;
import com.eibus.connector.nom.Connector;
import com.eibus.directory.soap.DirectoryException;
import com.eibus.exception.ExceptionGroup;
import com.eibus.exception.TimeoutException;
import com.eibus.soap.SOAPFault;
import com.eibus.xml.nom.Document;
import com.eibus.xml.nom.Find;
import com.eibus.xml.nom.Node;
import com.eibus.xml.nom.XMLException;

public class SOAPSender
{
  private static final AppLogger logger = AppLogger
      .getAppLogger(SOAPSender.class);
  /**
   * Shared by every call; set once in the static block, which only prints the exception if getting
   * or opening it fails.
   */
  private static Connector oConnector = null;

  static
  {
    try
    {
      oConnector = Connector.getInstance("Anonymous Client");
      if (!oConnector.isOpen())
        oConnector.open();
    }
    catch (ExceptionGroup e)
    {
      e.printStackTrace();
    }
    catch (DirectoryException e)
    {
      e.printStackTrace();
    }
  }

  private SOAPSender()
  {
  }

  /**
   * Returns a duplicate of the first element under the response Body, which the caller owns and
   * must delete. Throws SOAPFault when that element is SOAP:Fault, on timeout, or on any other
   * error.
   */
  public static int getSOAPResult(int iEnvelop, String organization)
      throws SOAPFault
  {

    logger.debug("Input SOAP Request:\n"
        + Node.writeToString(iEnvelop, true));
    int iResult = 0;
    int envelope = 0;
    try
    {
      // Envelope, then its first element, then that element's first element, so the Body must be
      // the envelope's first element child for this to reach the method.
      int iMethodNode = Node.getFirstElement(Node.getFirstElement(iEnvelop));
      String methodName = Node.getLocalName(iMethodNode);
      String methodNamespace = Node.getNamespaceURI(iMethodNode);

      // A null or empty organization falls back to BSF.getOrganization(); the user is always
      // BSF.getUser().
      if (organization == null || organization.length() == 0)
      {
        organization = BSF.getOrganization();
      }

      int dummyMethod = oConnector.createSOAPMethod(BSF.getUser(),
          organization, methodNamespace, methodName);

      int param = Node.getFirstElement(iMethodNode);
      while (param > 0)
      {
        // Copies one parameter node and its subtree per step, keeping the caller's order under the
        // new method.
        Node.duplicateAndAppendToChildren(param, param, dummyMethod);
        param = Node.getNextSibling(param);
      }

      // The created method sits inside an envelope of its own; its root is what gets sent and
      // later deleted.
      envelope = Node.getRoot(dummyMethod);

      logger.debug("SOAP Reqest is:\n" + Node.writeToString(envelope, true));

      iResult = oConnector.sendAndWait(envelope);

      // The empty last step matches the first element child of the response Body, whatever its
      // name.
      int responseBodyBlockNode = Find.firstMatch(iResult,
          "<SOAP:Envelope><SOAP:Body><>");
      // Matched by the exact qualified name, so a fault element with another prefix is not
      // detected here.
      if (Node.getName(responseBodyBlockNode).equals("SOAP:Fault"))
      {

        logger.debug("SOAP Response is:\n"
            + Node.writeToString(responseBodyBlockNode, true));

        throw new SOAPFault("SOAP Fault occured when excuting the request",
            "SOAP Fault occured when excuting the request");
      }

      logger.debug("SOAP Response:\n" + Node.writeToString(iResult, true));

      // Duplicated because iResult, the tree that holds this node, is deleted in finally.
      return Node.duplicate(responseBodyBlockNode);
    }
    catch (TimeoutException e)
    {
      logger.error(e.getMessage(), e);

      throw new SOAPFault("Execute SOAP Request Error: TimeOut",
          "Execute SOAP Request Error: TimeOut");
    }
    catch (Exception e)
    {
      logger.error(e.getMessage(), e);

      throw new SOAPFault("Execute SOAP Request Error", e.getMessage());
    }
    finally
    {
      // The caller's request envelope and the one built from it are always deleted here, on
      // success or failure, so the caller's must not be used after this call.
      if (iEnvelop > 0)
      {
        Node.delete(iEnvelop);
      }
      if (envelope > 0)
      {
        Node.delete(envelope);
      }
      if (iResult > 0)
      {
        Node.delete(iResult);
      }
    }
  }

  public static String getSOAPResultAndSaveToFile(int iEnvelop,
      String organization) throws SOAPFault, XMLException, ExceptionGroup,
      DirectoryException
  {
    // The returned node is owned here and deleted after writing, even when writing fails.
    int iResult = getSOAPResult(iEnvelop, organization);

    // Temp path + element name + current milliseconds + ".xml"; an element named GetDataResponse
    // at 12345 ms gives TempFilePath + "GetDataResponse12345.xml".
    String filePath = AppToolKitProperties.TempFilePath
        + Node.getName(iResult) + System.currentTimeMillis() + ".xml";

    try
    {
      Node.writeToFile(iResult, iResult, filePath, 1);
    }
    finally
    {
      Node.delete(iResult);
    }
    return filePath;
  }

  /**
   * Returns the first element of the response Body without duplicating it or checking for
   * SOAP:Fault; the response tree is not deleted here, so the caller owns it.
   */
  public static int sendSOAPRequest(int iEnvelop, String sendUserDN,
      String organizationDN) throws SOAPFault
  {
    logger.debug("Input SOAP Request:\n"
        + Node.writeToString(iEnvelop, true));
    int envelope = 0;
    try
    {
      int iBody = Node.getFirstElement(iEnvelop);
      int iFirstMethod = Node.getFirstElement(iBody);
      String methodName = Node.getLocalName(iFirstMethod);
      String methodNamespace = Node.getNamespaceURI(iFirstMethod);

      // An empty or null user or organization is taken from the connector's directory.
      if (sendUserDN == null || sendUserDN.equals(""))
      {
        sendUserDN = oConnector.getMiddleware().getDirectory()
            .getOrganizationalUser();
      }
      if (organizationDN == null || organizationDN.equals(""))
      {
        organizationDN = oConnector.getMiddleware().getDirectory()
            .getOrganization();
      }
      int dummyMethod = oConnector.createSOAPMethod(sendUserDN, organizationDN,
          methodNamespace, methodName);

      int param = Node.getFirstElement(iFirstMethod);
      while (param > 0)
      {
        Node.duplicateAndAppendToChildren(param, param, dummyMethod);
        param = Node.getNextSibling(param);
      }

      // Further methods in the same Body are added to the new request by addMethod, by their local
      // names in their own default namespace, as the first method is.
      int iMethod = Node.getNextSibling(iFirstMethod);
      while (iMethod > 0)
      {
        methodName = Node.getLocalName(iMethod);
        methodNamespace = Node.getNamespaceURI(iMethod);
        // Siblings lacking a local name or namespace are skipped.
        if (methodName != null && methodNamespace != null)
        {
          int addedMethod = addMethod(dummyMethod, methodName,
              methodNamespace);
          param = Node.getFirstElement(iMethod);
          while (param > 0)
          {
            Node.duplicateAndAppendToChildren(param, param, addedMethod);
            param = Node.getNextSibling(param);
          }
        }
        iMethod = Node.getNextSibling(iMethod);
      }

      envelope = Node.getRoot(dummyMethod);

      logger.debug("SOAP Reqest is:\n" + Node.writeToString(envelope, true));

      int iResult = oConnector.sendAndWait(envelope);

      int responseBodyBlockNode = Find.firstMatch(iResult,
          "<SOAP:Envelope><SOAP:Body><>");

      logger.debug("SOAP Response:\n" + Node.writeToString(iResult, true));

      return responseBodyBlockNode;
    }
    catch (TimeoutException e)
    {
      logger.error(e.getMessage(), e);
      throw new SOAPFault("Execute SOAP Request Error: TimeOut",
          "Execute SOAP Request Error: TimeOut");
    }
    catch (Exception e)
    {
      logger.error(e.getMessage(), e);
      throw new SOAPFault("Execute SOAP Request Error", "Error Message:"
          + e.getLocalizedMessage());
    }
    finally
    {
      // The caller's envelope and the one built from it are always deleted, even when sending
      // fails.
      Node.delete(iEnvelop);
      if (envelope > 0)
      {
        Node.delete(envelope);
      }
    }
  }

  /**
   * Appends a new element named methodName as the last child of the Body of the envelope that
   * holds iMethod, with a default xmlns set to the namespace, and returns it so parameters can be
   * copied under it.
   */
  private static int addMethod(int iMethod, String methodName,
      String methodNamespace)
  {
    int iBody = getBody(iMethod);
    Document dDoc = Node.getDocument(iBody);
    int iReturn = dDoc.createElement(methodName, iBody);
    Node.setAttribute(iReturn, "xmlns", methodNamespace);
    return iReturn;
  }

  private static final int getBody(int iXMLNode)
  {
    int iReturn = getEnvelope(iXMLNode);
    // Selects a direct child named SOAP:Body of the envelope found.
    iReturn = Find.firstMatch(iReturn, "fChild<SOAP:Body>");
    return iReturn;
  }

  /**
   * Walks up through parents until a node named SOAP:Envelope; the result is that node, or 0 when
   * the walk reaches 0.
   */
  private static final int getEnvelope(int iXMLNode)
  {
    int iReturn = iXMLNode;
    String sName = Node.getName(iReturn);
    while (!"SOAP:Envelope".equals(sName) && iReturn != 0)
    {
      iReturn = Node.getParent(iReturn);
      sName = Node.getName(iReturn);
    }
    return iReturn;
  }
}
