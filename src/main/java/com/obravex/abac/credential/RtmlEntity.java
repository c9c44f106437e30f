/*
 * Represents an RT entity by a short display name and an optional hash. When a hash is present it
 * alone decides equality and hashing; otherwise the short name does, so hashCode and equals agree.
 */
package com.obravex.abac.credential;

import edu.stanford.peer.rbtm.credential.Entity;
import edu.stanford.rt.credential.Principal;

public class RtmlEntity implements Entity {
    
    protected String hash = null;
    
    protected String shortName = null;
    
    public RtmlEntity(String name){
        
        this.shortName = name;
    }
    
    public RtmlEntity(String name, String hash){
        
        this.shortName = name;
        this.hash = hash;
    }
    
    public RtmlEntity(String name, Principal principal){
        
        this.shortName = name;
        this.hash = principal.toString();
    }
    
    public String getName() {
        return shortName;
    }
    
    public String getHash(){
        return this.hash;
    }
    
    public int hashCode(){
        if(this.hash == null)
            return shortName.hashCode();
        return hash.hashCode();
    }
    
    public boolean equals(Object o){
        if(!(o instanceof RtmlEntity))
            return false;
        RtmlEntity e = (RtmlEntity)o;
        return (hash == null ? shortName : hash).equals(e.hash == null ? e.shortName : e.hash);
    }
    
    public int compareTo(Object o) {
        // Orders by hash code, larger first, so two unequal entities whose hash codes collide
        // compare as 0.
        return Integer.compare(o.hashCode(), hashCode());
    }
    
    public String toString(){
        return shortName;
    }

}
