/*
 * Forwards an embedded SOAP envelope and returns its reply. prepare takes the first element under
 * the request's soap element, together with the optional sender user DN and target organization
 * DN, and sends it through SOAPSender. It parks the response under a temporary node. commit moves
 * that content into the method's response and frees the temporary node; abort only frees it.
 */
package com.britetor.apptoolkit.applicationconnector.um.methods;

import com.britetor.apptoolkit.applicationconnector.um.UMAbstractMethod;
import com.britetor.apptoolkit.applicationconnector.um.exceptions.UMException;
import com.britetor.apptoolkit.applicationconnector.um.messages.LogMessages;
import com.britetor.apptoolkit.util.SOAPSender;
import com.eibus.xml.nom.Node;

public class ExecuteSOAPMethod extends UMAbstractMethod
{
   /**
    * Handle of the temporary node holding the reply between prepare and commit or abort. It is
    * reset to 0 once freed.
    */
   private int tupleParent;
   private String senderUserDN;
   private String targetOrganizationDN;

   @Override
   public boolean prepare()
      throws UMException
   {
      // Both DNs default to null when their elements are absent, and are passed to the sender that
      // way.
      senderUserDN = Node.getDataElementNS(requestInterface,
         "senderUserDN", "http://schemas.cordys.com/1.0/umservice", null);
      targetOrganizationDN = Node.getDataElementNS(requestInterface,
         "targetOrganizationDN", "http://schemas.cordys.com/1.0/umservice", null);
      
      int iEnvelop = Node.getFirstElement(Node.getElement(requestInterface, "soap"));

      // A handle of zero or less means no envelope element was found under soap.
      if (iEnvelop <= 0)
      {
         throw new UMException(LogMessages.INVALID_SOAPREQUEST, Node.writeToString(requestInterface, true));
      }

      try
      {
         tupleParent = document.createElement("dummy");

         int iResponse = SOAPSender.sendSOAPRequest(iEnvelop,
            senderUserDN, targetOrganizationDN);

         Node.appendToChildren(iResponse, tupleParent);

         return true;
      }
      catch (Exception e)
      {
         throw new UMException(LogMessages.TRANSACTION_ERROR, Node.writeToString(requestInterface, true));
      }
   }

   @Override
   public void commit()
   {
      Node.appendToChildren(Node.getFirstChild(tupleParent), 0, response.getXMLNode());

      Node.delete(tupleParent);
      // Cleared so the field no longer points at the freed node.
      tupleParent = 0;
   }

   @Override
   public void abort()
   {
      Node.delete(tupleParent);
      tupleParent = 0;
   }
}
