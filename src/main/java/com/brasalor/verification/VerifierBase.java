/*
 * Helpers for signature verifiers working on a DOM tree. It holds a certificate list that stays
 * null until something calls setCertificates. It can test whether a node lies inside a
 * CounterSignature element by climbing parents. getSigningTime starts from a node three levels
 * below ds:Signature, climbs to the Signature, then descends one element name at a time using
 * findChildrenByName. All name matching uses local names, so any namespace prefix is accepted.
 */
package com.brasalor.verification;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base class for signature verifiers, holding the certificates found while verifying.
 */
abstract public class VerifierBase
{

	private static final Logger logger = LoggerFactory.getLogger( VerifierBase.class);

	/**
	 * Untyped list, returned and replaced as the same reference with no copy.
	 */
	private List certificates = null;		
	
	
	public abstract boolean verify( File file);

	
	protected final boolean hasCounterSignatureAncestor( Node node)
	{
		// Checks the starting node itself as well as every ancestor up to the root.
		while (node != null) {
			if ("CounterSignature".equals(node.getLocalName()))
				return true;
			
			node = node.getParentNode();
		}
		
		return false;
	}

	public final List getCertificates()
	{
		return certificates;
	}

	public final void setCertificates(List certificates)
	{
		this.certificates = certificates;
	}

	
	protected final String getSigningTime( Node node)
	{
		try {
			// The starting node is expected to be a child of ds:X509Data, such as a certificate
			// element.
			node = node.getParentNode();
			// ds:X509Data
			node = node.getParentNode();
			// ds:KeyInfo
			node = node.getParentNode();
			// ds:Signature

			List current = new ArrayList();
			current.add(node);
			logger.debug(node.getNodeName());

			// ds:Object			
			current = findChildrenByName(current, "Object");

			// xades:QualifyingProperties
			current = findChildrenByName(current, "QualifyingProperties");

			// xades:SignedProperties
			current = findChildrenByName(current, "SignedProperties");
			
			// xades:SignedSignatureProperties
			current = findChildrenByName(current, "SignedSignatureProperties");
			
			// xades:SigningTime =  2019-02-05T12:44:22+01:00
			current = findChildrenByName(current, "SigningTime");
			
			// Each step collects matches among the children of all nodes found so far, so any
			// missing level gives zero and repeated elements can give more than one; either way
			// the result is "".
			if (current.size() != 1)
				return "";
			
			node = (Node) current.get(0);
			logger.debug("signing time node content: " + node.getTextContent());
			String time = node.getTextContent();
			// A value of 19 or more characters keeps only date and time, with every T in them
			// replaced by a space and the zone offset dropped; shorter text is returned unchanged.
			if (time != null && time.length() >= 19)
				time = time.substring(0, 19).replaceAll("T", " ");				

			return time;
		} catch (Exception e) {
			// Any exception, such as a missing parent giving a NullPointerException, falls through
			// to return "".
			logger.error("Could not parse time for x509 certificate.", e);
		}
		
		return "";
	}

		
	/**
	 * Searches direct children only, never deeper descendants; a null list gives an empty result.
	 */
	private static List findChildrenByName( List nodes, String nameOfChild)
	{
		List current = new ArrayList();
		if (nodes != null) {
			for (Iterator iter = nodes.iterator(); iter.hasNext();) {
				Node node = (Node) iter.next();
				logger.debug(node.getNodeName() + " is not null.");

				NodeList children = node.getChildNodes();
				for (int i = 0; i < children.getLength(); i++) {
					Node child = children.item(i);
					if (nameOfChild.equals(child.getLocalName()))
						current.add(child);
				}
			}
		}

		return current;
	}
	
}
