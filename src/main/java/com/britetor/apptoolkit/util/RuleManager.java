/*
 * Runs the business rules bound to a business object's class under that object's transaction and
 * user. The rule template ID for each class name is resolved through ClassRegistry once and then
 * cached in a static table keyed by class name. excuteRule opens a rule session for the
 * "constraint" rules with an INSERT trigger, sets the transaction context, user and trigger
 * object, runs the rules and cleans up the session after execution whether or not it succeeds.
 */
package com.britetor.apptoolkit.util;

import com.cordys.bre.engine.RuleEngine;
import com.cordys.bre.engine.RuleSession;
import com.cordys.bre.engine.TriggerEvents;
import com.cordys.bre.engine.XObject;
import com.cordys.bre.engine.exception.RuleExecutionException;
import com.cordys.cpc.bsf.breclient.RuleEngineManager;
import com.cordys.cpc.bsf.breclient.XObjectImpl;
import com.cordys.cpc.bsf.busobject.BusObject;
import com.cordys.cpc.bsf.busobject.exception.WSAppServerRunTimeException;
import com.cordys.cpc.bsf.runtime.BsfClassRegistryException;
import com.cordys.cpc.bsf.runtime.ClassRegistry;

import java.util.Hashtable;

/**
 * This class provides methods to invoke BRE from within Cordys.
 */
public class RuleManager {

	private static final Hashtable<String, String>classTemplateMap = new Hashtable<String, String>();

	private static String getTemplateID(final String className) throws BsfClassRegistryException {
		// On a cache miss the registry result is stored, so later calls for the same class name
		// skip the registry.
		String result = classTemplateMap.get(className);
		if (result == null){
			result = ClassRegistry.getTemplateIdForClassName(className);
			classTemplateMap.put(className, result);
		}
		return result;
	}
	
	
	public static void excuteRule(final BusObject bo) throws RuleExecutionException {
		RuleEngine ruleEngine = RuleEngineManager.getRuleEngine();
		// With no rule engine the method returns silently and no rules run.
		if(null==ruleEngine){
			// no rule engine available, nothing to execute
			return;
		}
		String uriBinding = null;	
		try {
			uriBinding = getTemplateID(bo.getClass().getName());
		} catch (BsfClassRegistryException classRegistryException) {
			// The checked registry failure is wrapped in an unchecked exception, so callers see
			// only RuleExecutionException as checked.
			throw new WSAppServerRunTimeException(
					"Could not get uribinding for class name", classRegistryException);
		}
		
		RuleSession ruleSession = ruleEngine.createRuleSession(
				uriBinding, "constraint", TriggerEvents.INSERT);
		ruleSession.setTransactionContext(bo.getObjectManager());
		// set user on the rule session
		ruleSession.setUser(bo.getObjectManager().getUserCredentials()
				.getOrganizationalUser());

		XObject xObject = new XObjectImpl(bo, uriBinding);

		ruleSession.setTriggerObject(xObject);
		try {
			ruleSession.executeRules();
		} catch (RuleExecutionException ruleExecutionException){
			// Rule failures are rethrown as they are so they are not wrapped twice; any other
			// exception is wrapped in a RuleExecutionException.
			throw ruleExecutionException;
		} catch (Exception e) {
			throw new RuleExecutionException(e);
		} finally {
			ruleSession.cleanUp();
		}
	}
}
