/*
 * Decides whether one XML tree matches an expected one by walking the first tree depth first. For
 * each element that has children, it looks up a node with the same root path in the second tree
 * and compares text, child count, name and attributes. As it goes, it deletes matched nodes from
 * the second tree, so callers pass a clone, as CordysHandler does. All state lives in static
 * fields that compareDocs resets at the start of each call, and every helper reads and writes
 * those fields.
 */
package com.britetor.apptoolkit.watchdog;

import com.eibus.xml.nom.Find;
import com.eibus.xml.nom.Node;

import java.util.Enumeration;
import java.util.Hashtable;

public class XMLCompareExact {
    
    /**
     * Compares the root attributes only when the root names match and both roots have the same
     * non-zero attribute count. After that, the child counts of the two roots must be equal before
     * the walk starts. Any exception means the documents do not match.
     */
    public static boolean compareDocs(int firstDoc, int secondDoc)
    {
        boolean value = true;
        String root2 = null;
        // Kept static so that traverseTree and doOperation can search the second tree without
        // passing it along.
        XMLCompareExact.secondDoc = secondDoc;
        foundFlag = false;
        XMLCompareExact.errorFlag = false;
        reverseFlag = false;
        lastLevel = 0;
        try
        {   
            pattern = "<"+ root1+">";
            // Taking the parent of the first child yields the node passed in, provided it has a
            // child.
            int firstrootNode = Node.getParent(Node.getFirstChild(firstDoc));
            int secondrootNode = Node.getParent(Node.getFirstChild(secondDoc));
            root1 = Node.getName(firstrootNode);
            root2 = Node.getName(secondrootNode);   
            
            if(root1.equals(root2))
            {
                int noofAttr1 = Node.getNumAttributes(firstrootNode);
                int noofAttr2 = Node.getNumAttributes(secondrootNode);
                if((noofAttr1==noofAttr2)&&(noofAttr1>0))
                {   
                    Hashtable firstList = getAttributes(firstrootNode);
                    Hashtable secondList = getAttributes(secondrootNode);                            
                    value = compareHashtables(firstList,secondList); //compare Hash table attributes
                }
            }
            if(value)
            {

                 // The top-level child counts must match before any element is visited.
                 if(Node.getNumChildren(firstDoc)==Node.getNumChildren(secondDoc))
                    value = true;      //Number of root's children are same.
                 else
                     value = false;    //Number of root's children are not same. 
                
                 if (value)
                 {
                    int ffield = Node.getFirstChild(firstDoc);
                    value = traverseTree(ffield,Node.getNumChildren(firstDoc),level);
                 }
            }
        }// try
        catch(Exception e)  { value = false; }
        return value;
    }

    /**
     * Visits noofnodes siblings starting at ffield and grows the static pattern into a root path
     * as it descends. For example, after recursing into root/a/b, the next sibling at level 1 sees
     * lastLevel 2, trims one segment back to "<root><a>", and then appends its own name.
     */
    private static boolean traverseTree(int ffield,int noofnodes,int level)
    {    	
        String name = null;               

        if(XMLCompareExact.errorFlag)
            return false;
        for (int i = 0; i < noofnodes; i++)		//traverse all elements
        {
        	if(level==0)
        		pattern = "<"+ root1+">";
        	if(level!=0 && lastLevel>level){
        		reverseFlag = true;
        		for(int j=0;j<(lastLevel-level);j++){
        			int  lastLess = pattern.lastIndexOf("<");       			
        			pattern = pattern.substring(0, lastLess);     			
        		}
        	}
        	// reverseFlag is set when moving back up to a shallower level; compareElements only
        	// treats a differing child count as a mismatch in that case.
        	if(lastLevel>level)
        		reverseFlag = true;
        	else
        		reverseFlag = false;
        	lastLevel = level;
        	name = Node.getName(ffield);
            
            if (name != null) {
            	lastTag = name;
            }
			if (Node.getNumChildren(ffield) != 0)
			{	
				pattern = pattern + "<" + name + ">";		//Append element name to the search pattern
            
				// A mismatch sets errorFlag, which stops every loop up the recursion, since the
				// recursive call's return value is not used.
				if (!doOperation(ffield,false))//compare the current element in firstDoc with one of the child element in secondDoc
				{
					errorFlag = true;
					return false;
				}

				if(!errorFlag)
            		traverseTree(Node.getFirstChild(ffield),Node.getNumChildren(ffield),level+1);            
            	} else if (name != null) {
            		// Elements with no children are not compared; the node at the same path in the
            		// second tree is deleted, along with its parent if that leaves the parent
            		// empty.
            		String zeroPattern = pattern + "<" + name + ">";
        			int zeroNode = Find.firstMatch(secondDoc, zeroPattern);
        			int parentNode = Node.getParent(zeroNode);
        			Node.delete(zeroNode);
        			if (Node.getNumChildren(parentNode) == 0) Node.delete(parentNode);
            	}
			if(!errorFlag) 
				ffield = Node.getNextSibling(ffield);
        }        
        return (!errorFlag);
    }
	
    
    private static boolean doOperation(int node1,boolean leaf)
    {                
        // Matched text elements are deleted from the second tree, so repeated siblings match
        // successive nodes; for example, in item 1 followed by item 2, the second item finds the
        // second node once the first is gone.
        int node2  = Find.firstMatch(secondDoc, pattern);//find one node in second document which matches the pattern

        foundFlag = false;        
        // When nothing in the second tree matches the path, the element counts as matched.
        if (node2 != 0)		//If corresponding element is found in second doc.
        {
        	compareElements(node1,node2);		//compare contents of both elements. 
			int childElement = Node.getFirstChild(node1);
			// Only elements whose first child is text, not an element, are removed from the second
			// tree once compared.
			if (Node.getName(childElement) == null) {
				
				// remove the matched node and every ancestor left empty by it
				int parentNode = Node.getParent(node2);
				Node.delete(node2);
				while (Node.getNumChildren(parentNode) == 0) {
					int parentNode1 = Node.getParent(parentNode);
					Node.delete(parentNode);
					// Stops once the deletion has climbed past the top of the second tree.
					if (parentNode1 == 0) return foundFlag;
					parentNode = parentNode1;
				}
			}
            return foundFlag;
        }        
        return true;
    }

    /**
     * Sets foundFlag by checking, in this order, text, child count (only when reverseFlag is set),
     * name, attribute count and attribute values; a nameless first node falls back to lastTag.
     */
    private static void compareElements(int node1, int node2)		//Compare contents(childs,attributes) of eleemnts
    {
        int noofChilds1 = Node.getNumChildren(node1);
        int noofAttr1 = Node.getNumAttributes(node1);
        String nodeName1 = Node.getName(node1);
        String nodeValue1 = Node.getData(node1);
        if (nodeName1 == null)
            nodeName1 = lastTag;

        String nodeValue2 = Node.getData(node2);
        int noofChilds2 = Node.getNumChildren(node2);
        int noofAttr2 = Node.getNumAttributes(node2);
        String nodeName2 = Node.getName(node2);
                
		if (!nodeValue1.equals(nodeValue2))
			foundFlag = false;
		else 
		{
			if ((noofChilds1 != noofChilds2) && reverseFlag)	//numbers of children differ
				foundFlag = false;
			else {
				if (!nodeName1.equals(nodeName2))// names are not equal
					foundFlag = false;
    			else 
					if (noofAttr1 != noofAttr2)// number of attributes are not equal.
    				foundFlag = false;
                 else 
					if (noofAttr1 > 0) //Compare the attributes
					{
    					Hashtable firstList = getAttributes(node1);
    					Hashtable secondList = getAttributes(node2);
    					boolean attrFlag = compareHashtables(firstList,secondList);                
    					if(!attrFlag)
		    				foundFlag = false;
    					else 
                           foundFlag = true;
    				}
			   else
					foundFlag = true;
            }
        }
    }

    /**
     * Attribute positions are counted from 1 up to the count, inclusive.
     */
    private static Hashtable getAttributes(int node1)
    {
         int noofAttr = Node.getNumAttributes(node1);
         String attrName; 
         String attrValue;
         Hashtable ht = new Hashtable();
         for(int i=1;i<=noofAttr;i++)
         {
             attrName = Node.getAttributeName(node1,i);
             attrValue = Node.getAttribute(node1,attrName);
             ht.put(attrName,attrValue);
         }
         return ht;
    }

    /**
     * Only checks that each key of ht1 exists in ht2 with an equal value; callers compare
     * attribute counts first, so together this amounts to equality.
     */
    private static boolean compareHashtables(Hashtable ht1,Hashtable ht2)
    {
        String key, value;
        Enumeration en1 = ht1.keys();
        
        while(en1.hasMoreElements())
        {
           key = (String)en1.nextElement();
           value = (String)ht1.get(key);
           if(ht2.containsKey(key))
           {
               if(!value.equals(ht2.get(key)))
                  return false;
           }
           else return false;
        }
        return true;
  }
    
    
    public static void main(String[] args) {
	}
    /**
     * Static walk state shared by all methods: pattern is the current root path, lastTag is the
     * last element name seen, and lastLevel is the depth of the previous visit.
     */
    private static String pattern = null;  //search pattern
    private static String root1 = null;
    private static String lastTag = null;
    private static int level=0;
    private static int lastLevel=0;
    private static int firstDoc, secondDoc;
    private static boolean foundFlag = false ;
    private static boolean errorFlag = false;
    private static boolean reverseFlag = false;

}
