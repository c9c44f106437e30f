package com.obravex.abac.credential;

import edu.stanford.peer.rbtm.credential.Entity;
import edu.stanford.rt.credential.Principal;

/**
 * An entity known by a short name and, optionally, a hash string; when the hash is present it
 * decides hashCode and so equality and ordering.
 */
public class RtmlEntity implements Entity {
    
    protected String hashCode = null;
    
    protected String shortName = null;
    
    public RtmlEntity(String name){
        
        this.shortName = name;
    }
    
    public RtmlEntity(String name, String hash){
        
        this.shortName = name;
        this.hashCode = hash;
    }
    
    public RtmlEntity(String name, Principal principal){
        
        this.shortName = name;
        this.hashCode = principal.toString();
    }
    
    public String getName() {
        return shortName;
    }
    
    public String getHash(){
        return this.hashCode;
    }
    
    /**
     * Hash of the hash string when one is set, else of the short name.
     */
    public int hashCode(){
        if(this.hashCode == null)
            return shortName.hashCode();
        return hashCode.hashCode();
    }
    
    public boolean equals(Object o){
        if(!(o instanceof RtmlEntity))
            return false;
        RtmlEntity e = (RtmlEntity)o;
        return (hashCode == null ? shortName : hashCode).equals(e.hashCode == null ? e.shortName : e.hashCode);
    }
    
    public int compareTo(Object o) {
        return Integer.compare(o.hashCode(), hashCode());
    }
    
    public String toString(){
        return shortName;
    }

}
