/*
 * Builds the frontier graph engines from a configuration map. The constructor copies the discovery
 * settings and resolves the application domain by name, then runs init. init reads the policies
 * and sorts the domain's role declarations into issuer-traces and subject-traces sets. It then
 * splits the credential store's domains into an issuer store and a subject store and builds four
 * RtmlEngine instances over them. Each engine finally imports domains found by discovery: forward
 * search from the local entity's roles for subject-side engines, backward search from policy
 * requirements for issuer-side ones.
 */
package com.obravex.abac.credential;

import com.obravex.abac.process.ACPolicy;
import com.obravex.abac.process.AckFact;
import com.obravex.abac.process.AckPolicy;
import com.obravex.abac.process.FrontierManager;
import com.obravex.abac.process.ResourcePolicy;

import edu.stanford.peer.rbtm.credential.Entity;
import edu.stanford.peer.rbtm.credential.EntityExpression;
import edu.stanford.peer.rbtm.credential.RoleName;
import edu.stanford.peer.rbtm.credential.SimpleRoleName;
import edu.stanford.peer.rbtm.credential.StaticCredential;
import edu.stanford.peer.rbtm.engine.Oppo;
import edu.stanford.peer.rbtm.engine.Sens;
import edu.stanford.peer.rbtm.engine.Simp;
import edu.stanford.rt.credential.ApplicationDomain;
import edu.stanford.rt.credential.CredentialDomain;
import edu.stanford.rt.credential.CredentialStore;
import edu.stanford.rt.credential.HashID;
import edu.stanford.rt.credential.OrderedMap;
import edu.stanford.rt.credential.RTContext;
import edu.stanford.rt.credential.RoleDeclaration;
import edu.stanford.rt.credential.RoleDefinition;
import edu.stanford.rt.parser.RTParser;
import edu.stanford.rt.util.Constants;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

public class RtmlFrontier extends FrontierManager implements Constants {
    
    
    /**
     * Holds only the parser, preparation and context entries copied from the constructor's config,
     * and is handed to every DDEngine built here.
     */
    protected HashMap discoveryConfig;
    
    protected ApplicationDomain domain;
    protected CredentialStore store;
    protected RTContext context;
    
    /**
     * Identifies the application domain named in the RTML properties; it is set by the constructor
     * before init runs.
     */
    protected HashID id = null;
    /* Set of role declarations which are traceable policy's issuer credentials */
    protected HashSet issuerTraces = new HashSet();
    
    /**
     * Set from the ResourcePolicy config entry; its required roles feed the backward discovery
     * search.
     */
    protected ResourcePolicy resourcePolicy = null;
    
    
    /**
     * Initialize local Graph Analysis Engines
     *
     */
    public RtmlFrontier(HashMap config){
        
        // Needs an RTML Properties entry holding ApplicationDomain.
        String domainName = getApplicationDomainName(config);
        
        this.discoveryConfig = new HashMap(2);
        
        discoveryConfig.put("DDEParser", config.get("DDEParser"));
        discoveryConfig.put("PrepInfo", config.get("PrepInfo"));
        discoveryConfig.put("DDEContext", config.get("DDEContext"));
        
        this.store = (CredentialStore) config.get("CredentialStore");
        
        this.context = (RTContext) config.get("RTContext");
        
        id = new HashID(HashID.APPLICATION_DOMAIN, domainName);
        
        // The domain must be resolved before init, because role parsing and every trace check read
        // it.
        this.domain = context.getApplicationDomain(id);
        
        init(config);
    }
    
    /**
     * Initialize local Graph Analysis Engines
     *
     */
    public void init(HashMap config){
        
        // Policies must be set before the graphs and discovery below, which read them.
        this.self = (Entity)config.get("EntityID");
        
        this.ackPolicy = (AckPolicy)config.get("AckPolicy");
        
        this.acPolicy = (ACPolicy)config.get("AccessControl");
        
        this.resourcePolicy = (ResourcePolicy)config.get("ResourcePolicy");
        
        // Parsing Role Declaration Block
        
        parseRoleDeclarations(config);
        
        // The sets filled by the parse above seed these graphs: sensitive roles from the ack
        // policy, issuer_traces_def roles as the opponent graph's definitions and
        // issuer_traces_all roles as its subjects.
        Sens sens = new Sens(ackPolicy.getSensitiveRoles());
        
        Oppo oppo = new Oppo(new Vector(this.issuerTracesDef));
        
        oppo.addSubjects(new Vector(this.issuerTracesAll));
        
        // Reads the store from this config, not the field, so a later init call with another map
        // splits that map's store.
        CredentialStore store = (CredentialStore)config.get("CredentialStore");
        
        CredentialStore subjectStore = null;
        
        CredentialStore issuerStore = null;
        
        
        // If building either store fails, the error is printed and the engines below receive null
        // or partly filled stores.
        try{
            
            RTParser parser = new RTParser();
            
            subjectStore = new CredentialStore(parser);
            
            issuerStore = new CredentialStore(parser);
            
            Iterator domains = store.getCredentialDomains().values().iterator();
            
            while(domains.hasNext()){
                
                CredentialDomain domain = (CredentialDomain)domains.next();
                
                // Only the first role definition of each domain decides which store it joins; a
                // domain with none, or whose role is not declared, joins the subject store.
                Iterator defs = domain.roleDefinitionIterator();
                
                RoleName roleName = defs.hasNext() ? new SimpleRoleName(((RoleDefinition)defs.next()).getHead().getName()) : null;
                
                // getRoleDeclaration is checked first because isIssuerTraceable reads the
                // declaration without a null check.
                if(roleName != null && getRoleDeclaration(roleName) != null && isIssuerTraceable(roleName))
                    issuerStore.addCredentialDomain(domain.getHashID(),domain);
                else
                    subjectStore.addCredentialDomain(domain.getHashID(),domain);
                
            }
            
        }catch(Exception ex){ex.printStackTrace();}
        
        oppoLocal = new RtmlEngine(issuerStore);
        
        System.out.println("------> Sensitive Graph");
        
        sensFrontier = new RtmlEngine(subjectStore,sens);
        
        System.out.println("------> Opponent Graph");
        
        oppoFrontier = new RtmlEngine(issuerStore,oppo);
        
        System.out.println("------> Simple Graph");
        
        simpFrontier = new RtmlEngine(subjectStore,new Simp());
        
        // Self discovery queries oppoFrontier and sensFrontier, so it must run after both are
        // built.
        DDEngine selfTraceable = discoverSelfTraceable();
        
        // Issuer-side engines import the policy-driven backward search, and subject-side engines
        // the self-driven forward search.
        DDEngine policyTraceable = discoverPolicyTraceable();
        
        ((RtmlEngine)oppoLocal).importDomains(policyTraceable);
        
        ((RtmlEngine)sensFrontier).importDomains(selfTraceable);
        
        ((RtmlEngine)oppoFrontier).importDomains(policyTraceable);
        
        ((RtmlEngine)simpFrontier).importDomains(selfTraceable);
        
    }
    
    
    protected String getApplicationDomainName(HashMap config){
        
        // A missing RTML entry throws NullPointerException; a missing ApplicationDomain property
        // returns null.
        Properties props = (Properties) config.get("RTML");
        
        return props.getProperty("ApplicationDomain");
        
    }
    
    protected OrderedMap getRoleDeclarations(){
        
        try{
            
            // A failure is printed and null returned, which makes parseRoleDeclarations fail at
            // its first use of the map, inside its own catch.
            return domain.getRoleDeclarations();
            
        }catch(Exception ex){ex.printStackTrace();}
        
        return null;
        
    }
    
    
    /**
     * Find traceable policy issuance credentials input parameters.
     *
     */
    public DDEngine discoverPolicyTraceable(){
        
        // All three policies must be set. Their required roles merge into one set, so an
        // expression required by several policies is searched once, as far as the expressions' own
        // equals allows.
        Iterator ackValues = ackPolicy.getRequiredRoles().iterator();
        Iterator acValues = acPolicy.getRequiredRoles().iterator();
        Iterator resourceValues = resourcePolicy.getRequiredRoles().iterator();
        DDEngine discoveryEngine = new DDEngine(discoveryConfig);
        HashSet policySet = new HashSet();
        while(ackValues.hasNext()){
            AckFact ackVal = (AckFact)ackValues.next();
            policySet.add(ackVal.getRequirement());
        }
        while(acValues.hasNext()){
            EntityExpression acVal = (EntityExpression)acValues.next();
            policySet.add(acVal);
        }
        while(resourceValues.hasNext()){
            EntityExpression resourceVal = (EntityExpression)resourceValues.next();
            policySet.add(resourceVal);
        }
        // Run Discovery Engine iteratively
        Iterator policyRoles = policySet.iterator();
        while(policyRoles.hasNext()){
            EntityExpression role = (EntityExpression)policyRoles.next();
            // Every search runs on the same engine, so the returned engine holds the combined
            // result for all policy roles.
            discoveryEngine.backwardSearch(role);
        }
        return discoveryEngine;
    }
    
    /**
     * Find self traceable credentials input parameters.
     *
     */
    public DDEngine discoverSelfTraceable(){
        // Collects the roles defined by credentials whose subject is the local entity, from both
        // frontier engines, plus the ack policy's sensitive roles.
        HashSet selfSet = new HashSet();
        Iterator mySensRoles = ackPolicy.getSensitiveRoles().iterator();
        DDEngine discoveryEngine = new DDEngine(discoveryConfig);
        Iterator myRoles = oppoFrontier.findCredentialsBySubject(self);
        while(myRoles.hasNext()){
            // Credentials returned by the engines must be RtmlCredential instances, or the cast
            // fails.
            RtmlCredential cred = (RtmlCredential)myRoles.next();
            EntityExpression me = cred.getDefinedRole();
            selfSet.add(me);
        }
        myRoles = sensFrontier.findCredentialsBySubject(self);
        while(myRoles.hasNext()){
            RtmlCredential cred = (RtmlCredential)myRoles.next();
            EntityExpression me = cred.getDefinedRole();
            selfSet.add(me);
        }
        while(mySensRoles.hasNext()){
            EntityExpression sense = (EntityExpression)mySensRoles.next();
            selfSet.add(sense);
        }
        // Run Discovery Engine iteratively
        Iterator selfRoles = selfSet.iterator();
        while(selfRoles.hasNext()){
            EntityExpression role = (EntityExpression)selfRoles.next();
            // Forward search starts from each collected role, and as in backward discovery the
            // results accumulate in one engine.
            discoveryEngine.forwardSearch(role);
        }
        return discoveryEngine;
    }
    
    protected void parseRoleDeclarations(HashMap config){
        
        try{
            
            // A null map, or a declaration that fails, stops the loop; the error is printed and
            // the sets keep what was added so far.
            OrderedMap map = getRoleDeclarations();
            
            Iterator keys = map.keyIterator();
            
            System.out.println("Frontier parsing role declaratons");
            
            while(keys.hasNext()){
                
                RoleDeclaration role = (RoleDeclaration)map.get(keys.next());
                System.out.println("role = " + role.getName());
                parseRoleDeclaration(role);
                System.out.println();
            }
            
        }catch(Exception ex){ex.printStackTrace();}
        
        System.out.println("End declaration parsing!");
        
        // The three trace sets are published into config under these keys, so later readers of the
        // map get these same set objects.
        config.put("IssuerTracesAll",issuerTracesAll);
        
        config.put("IssuerTracesDef",issuerTracesDef);
        
        config.put("SubjectTraceable",subjectTraces);
        
    }
    
    
    /**
     * One declaration may land in both an issuer set and the subject set.
     */
    protected void parseRoleDeclaration(RoleDeclaration declaration){
        
        // A declaration whose issuer value matches neither constant joins no issuer set; one whose
        // subject value is not SUBJECT_TRACES_ALL stays out of the subject set.
        int issuerValue = declaration.getIssuerTracesType();
        
        int subjectValue = declaration.getSubjectTracesType();
        
        if(issuerValue == ISSUER_TRACES_ALL){
            
            issuerTracesAll.add(declaration.getName());
            
            System.out.print("issuer_traces_all");
            
        }
        
        if(issuerValue == ISSUER_TRACES_DEF){
            
            issuerTracesDef.add(declaration.getName());
            
            System.out.print("issuer_traces_def");
            
        }
        
        if(subjectValue == SUBJECT_TRACES_ALL){
            
            subjectTraces.add(declaration.getName());
            
            System.out.print("subject_traces_all");
            
        }
        
    }
    
    
    private RoleDeclaration getRoleDeclaration(RoleName role){
        
        try{
            System.out.println("id = " + id);
            // Lookup uses the role's name string in the application domain, and a failure is
            // printed and yields null. Callers of the predicates below must pass declared roles,
            // since those read the result without a null check.
            return domain.lookupRoleDeclaration(role.getName());
            
        }catch(Exception ex){ex.printStackTrace();}
        
        return null;
        
    }
    
    /* Check is local policy trace predicate is enabled for given credential.
     */
    public boolean isPolicyTraceable(StaticCredential cred){
        
        // Tests the name of the role the credential defines, so a credential counts when that
        // role's declaration carries either issuer trace kind.
        return isIssuerTraceable(cred.getDefinedRole().getName());
    }
    
    /* Check is local credential store predicate is enabled for a given credential
     */
    
    public boolean isSelfReachable(StaticCredential cred){
        
        // Reachable here means the defined role's declaration has subject_traces_all.
        return isSubjectTraceable(cred.getDefinedRole().getName());
    }
    
    /* Check issuer traces (all or def) predicate for given role declaration
     *
     */
    public boolean isIssuerTraceable(RoleName role){
        
        int value = (getRoleDeclaration(role)).getIssuerTracesType();
        
        // True for either issuer trace kind; isIssuerTracesAll and isIssuerTracesDef each test
        // only one.
        return (value == ISSUER_TRACES_ALL || value == ISSUER_TRACES_DEF);
    }
    
    /* Check issuer traces all predicate for given role declaration
     *
     */
    public boolean isIssuerTracesAll(RoleName role){
        
        int value = (getRoleDeclaration(role)).getIssuerTracesType();
        
        return (value == ISSUER_TRACES_ALL);
    }
    
    /* Check issuer traces def predicate for given role declaration
     *
     */
    public boolean isIssuerTracesDef(RoleName role){
        
        int value = (getRoleDeclaration(role)).getIssuerTracesType();
        
        return (value == ISSUER_TRACES_DEF);
    }
    
    /* Check subject traceable predicate for given role declaration
     *
     */
    public boolean isSubjectTraceable(RoleName role){
        
        int value = (getRoleDeclaration(role)).getSubjectTracesType();
        
        return (value == SUBJECT_TRACES_ALL);
    }
    
    /* Check subject traces all predicate for given role declaration
     *
     */
    public boolean subjectTracesAll(RoleName role){
        
        // Same test as isSubjectTraceable.
        int value = (getRoleDeclaration(role)).getSubjectTracesType();
        
        return (value == SUBJECT_TRACES_ALL);
    }
    
}
