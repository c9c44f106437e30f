/*
 * Converts credential expressions from two sources into rbtm expressions built on RtmlEntity. One
 * source is expressions parsed from text, whose entity names may join a hash and a short name with
 * '!'. The other is RTML principal expressions resolved through a CredentialDomain. Each source
 * has a dispatcher that picks a converter by runtime type and returns null for any other type.
 * Roles and linked roles are rebuilt around a converted base entity, intersections part by part,
 * and the toString methods write expressions back out, preferring an entity's hash over its short
 * name.
 */
package com.obravex.abac.credential;

import edu.stanford.peer.rbtm.credential.Entity;
import edu.stanford.peer.rbtm.credential.EntityExpression;
import edu.stanford.peer.rbtm.credential.Intersection;
import edu.stanford.peer.rbtm.credential.LinkedRole;
import edu.stanford.peer.rbtm.credential.Role;
import edu.stanford.peer.rbtm.credential.StaticCredential;
import edu.stanford.rt.credential.CredentialDomain;
import edu.stanford.rt.credential.Principal;
import edu.stanford.rt.credential.PrincipalExpression;
import edu.stanford.rt.credential.RoleIntersection;
import edu.stanford.rt.credential.RoleTerm;

import java.util.Iterator;
import java.util.StringTokenizer;

public class RtmlExpression implements EntityExpression {
    
    public static RtmlEntity convert(Entity e) throws Exception{
        
        // Splits on '!': "h1!doc" gives hash "h1" and short name "doc", while a name with no '!'
        // becomes a short name with no hash. Tokens after the second are dropped, and an empty
        // name or one made only of '!' makes nextToken throw.
        StringTokenizer st = new StringTokenizer(e.getName(),"!");
        
        String hash = st.nextToken();
        
        if(st.hasMoreTokens()){
            
            String shortName = st.nextToken();
            
            return new RtmlEntity(shortName,hash);
        }
        
        return new RtmlEntity(hash);
    }
    
    public static Role convert(Role role) throws Exception{
        return new Role(convert(role.getBase()),role.getName());
    }
    
    public static LinkedRole convert(LinkedRole lr) throws Exception{
        return new LinkedRole(convert(lr.getFirstRole()),lr.getSecondRoleName());
    }
    
    public static Intersection convert(Intersection i) throws Exception{
        
        Intersection intersection = new Intersection();
        
        // Each part goes back through the generic dispatcher, so nested parts are converted too; a
        // part of an unhandled type is passed to and() as null.
        Iterator parts = i.getParts();
        
        while(parts.hasNext())
            intersection.and(convert((EntityExpression)parts.next()));
        
        return intersection;
    }
    
    public static EntityExpression convert(EntityExpression expr)throws Exception{
        
        if(expr instanceof Entity)
            return convert((Entity)expr);
        
        if(expr instanceof Role)
            return convert(((Role)expr));
        
        if(expr instanceof LinkedRole)
            return convert(((LinkedRole)expr));
        
        if(expr instanceof Intersection)
            return convert(((Intersection)expr));
        
        return null;
    }
    
    public static EntityExpression getEntityExpression(String str) throws Exception{
        // Parses the text with the rbtm parser first, then rebuilds the result through the
        // dispatcher so its entities become RtmlEntity objects.
        return convert((EntityExpression)StaticCredential.getEntityExpression(str));
    }
    
    
    public static RtmlEntity convert(Principal p, CredentialDomain domain){
        
        // The domain supplies the short name for the principal, and the principal's own toString
        // becomes the hash.
        return new RtmlEntity(domain.getPrincipal(p),p);
    }
    
    public static Role convert(edu.stanford.rt.credential.Role rtmlRole, CredentialDomain domain){
        
        RtmlEntity entity = convert(rtmlRole.getPrincipal(),domain);
        
        String roleName = rtmlRole.getName();
        
        return new Role(entity,roleName);
    }
    
    public static LinkedRole convert(edu.stanford.rt.credential.LinkedRole rtml,CredentialDomain domain){
        
        // The base entity is the domain's issuer, not a principal taken from the linked role. Term
        // 0 names the primary role and term 1 the secondary role, so the linked role needs at
        // least two terms.
        RtmlEntity entity = convert(domain.getIssuer(),domain);
        
        String primaryRole = rtml.getRoleTermAt(0).getRoleDeclaration().getName();
        
        String secondaryRole = rtml.getRoleTermAt(1).getRoleDeclaration().getName();
        
        return new LinkedRole(entity,primaryRole,secondaryRole);
    }
    
    public static Intersection convert(RoleIntersection rtml, CredentialDomain domain){
        
        System.out.println("RTML Intersection:");
        
        RtmlEntity issuer = convert(domain.getIssuer(),domain);
        
        Iterator parts = rtml.getParts().iterator();
        
        Intersection intersect = new Intersection();
        
        int pCount = 0;
        
        while(parts.hasNext()){
            
            RoleTerm term = (RoleTerm)parts.next();
            
            // Every part becomes a role of the domain's issuer, named by the term's role
            // declaration.
            Role role = new Role(issuer,term.getRoleDeclaration().getName());
            
            System.out.println("Part number " + ++pCount);
            
            System.out.println(role);
            
            intersect.and(role);
        }
        
        return intersect;
    }
    
    public static EntityExpression convert(PrincipalExpression expr, CredentialDomain domain){
        
        if(expr instanceof Principal)
            return convert((Principal)expr,domain);
        
        if(expr instanceof edu.stanford.rt.credential.Role)
            return convert((edu.stanford.rt.credential.Role)expr,domain);
        
        if(expr instanceof edu.stanford.rt.credential.LinkedRole)
            return convert((edu.stanford.rt.credential.LinkedRole)expr,domain);
        
        if(expr instanceof RoleIntersection)
            return convert((RoleIntersection)expr,domain);
        
        System.out.println("$$$ Skipping over " + expr);
        
        return null;
    }
    
    /**
     * Writes an RtmlEntity by its hash, or by its short name when it has none, so the text can be
     * parsed back by convert(Entity) only when hash and name are not both needed.
     */
    public static String toString(Entity e){
        if(e instanceof RtmlEntity && ((RtmlEntity)e).getHash() != null)
            return ((RtmlEntity)e).getHash();
        return e.toString();
    }
    
    public static String toString(Role r){
        
        StringBuffer buff = new StringBuffer(toString(r.getBase()));
        
        // Produces base.role; for example, an entity with hash h1 and role name r gives "h1.r".
        buff.append(".").append(r.getName().toString());
        
        return buff.toString();
    }
    
    public static String toString(LinkedRole r){
        
        StringBuffer buff = new StringBuffer(toString(r.getFirstRole()));
        
        // Appends the second role name to the text of the first role, giving base.first.second.
        buff.append(".").append(r.getSecondRoleName().toString());
        
        return buff.toString();
    }
    
    public static String toString(EntityExpression expr){
        
        if(expr instanceof Entity)
            return toString((Entity)expr);
        
        if(expr instanceof Role)
            return toString((Role)expr);
        
        if(expr instanceof LinkedRole)
            return toString((LinkedRole)expr);
        
        return expr.toString();
    }
}
