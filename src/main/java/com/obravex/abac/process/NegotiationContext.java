package com.obravex.abac.process;

import edu.stanford.peer.rbtm.credential.Entity;
import edu.stanford.peer.rbtm.credential.RoleName;

import java.util.HashMap;

/**
 * One party's side of one negotiation: its entity, its frontier, its trust target graph and its
 * strategy. The frontier must be registered (FrontierManager.addFrontier) first.
 */
public class NegotiationContext {

    protected Entity self;
    protected FrontierManager frontier;
    protected TTG graph;
    protected Strategy strategy;

    public NegotiationContext(HashMap config) {
        self = (Entity) config.get("EntityID");
        // Null when no frontier was registered for this entity.
        frontier = FrontierManager.getFrontier(self);
        // TTG only keeps the context here; it reaches the strategy when it makes nodes, after both
        // fields are set.
        graph = new TTG(this);
        strategy = new Strategy(this);
    }

    public Entity getSelf() {
        return self;
    }

    public FrontierManager getFrontier() {
        return frontier;
    }

    public TTG getGraph() {
        return graph;
    }

    public Strategy getStrategy() {
        return strategy;
    }

    /**
     * Whether the subject of a target holds all the credentials that define roles of this name.
     */
    public boolean subjectTracesAll(RoleName r) {
        // This delegates to the frontier, which checks the same trace set as isSubjectTraceable.
        return frontier.subjectTracesAll(r);
    }
}
