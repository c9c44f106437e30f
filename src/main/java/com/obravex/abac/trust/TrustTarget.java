/*
 * Models a trust goal of the form "verifier: role <<-?- subject", built either from three ready
 * expressions or by parsing that same text form. It sets the verifier and subject fields inherited
 * from Goal, and keeps the target role here. The kind of target role decides both the reported
 * type name and the initial processing state, which also depends on the negotiation context.
 */
package com.obravex.abac.trust;

import com.obravex.abac.process.NegotiationContext;

import edu.stanford.peer.rbtm.credential.CredentialParsingException;
import edu.stanford.peer.rbtm.credential.Entity;
import edu.stanford.peer.rbtm.credential.EntityExpression;
import edu.stanford.peer.rbtm.credential.Intersection;
import edu.stanford.peer.rbtm.credential.LinkedRole;
import edu.stanford.peer.rbtm.credential.Role;
import edu.stanford.peer.rbtm.credential.RoleName;
import edu.stanford.peer.rbtm.credential.StaticCredential;

import java.util.StringTokenizer;

public class TrustTarget extends Goal
{
  protected EntityExpression targetRole;

  public TrustTarget(Entity verifierEntity, EntityExpression targetRoleExpression, EntityExpression subjectExpression) 
    throws TrustTargetParsingException, CredentialParsingException 
  {
    verifier=verifierEntity;
    targetRole=targetRoleExpression;
    subject=subjectExpression;
  }

  public TrustTarget(String spec) 
    throws TrustTargetParsingException, CredentialParsingException
  {
    // Because ':', '<', '?' and '-' are all delimiters and runs of them yield no empty tokens, "A:
    // A.r <<-?- B" splits into "A", " A.r " and " B"; any tokens after the third are ignored.
    StringTokenizer tokenizer=new StringTokenizer(spec,":<?-");
    if (tokenizer.countTokens()<3)
      throw new TrustTargetParsingException("Too few elements!",spec);
    // The cast throws ClassCastException if the first part parses to something other than a plain
    // entity.
    verifier=(Entity)StaticCredential.getEntityExpression(tokenizer.nextToken().trim());
    targetRole=StaticCredential.getEntityExpression(tokenizer.nextToken().trim());
    subject=StaticCredential.getEntityExpression(tokenizer.nextToken().trim());
  }

  public int hashCode()
  {
    // Weights the three parts 4, 2 and 1, so swapping verifier and subject usually changes the
    // hash.
    return verifier.hashCode()*4+targetRole.hashCode()*2+subject.hashCode();
  }
  
  public EntityExpression getTargetRole() {
    return targetRole;
  }
  public String getType() {
    if (this.targetRole instanceof Role) return "RoleTarget";
    if (this.targetRole instanceof LinkedRole) return "LinkedRoleTarget";
    if (this.targetRole instanceof Intersection) return "IntersectionTarget";
    if (this.targetRole instanceof Entity) return "TrivialTarget";
    return "TrustTarget";
  }

  public ProcessingState getInitialProcessingState(NegotiationContext ctx) {

    // An entity target is checked first, so a trivial goal never reaches the context lookups
    // below.
    if (targetRole instanceof Entity) {
      // Trivial goals start out in both states
      return new ProcessingState(true,true);
    }

    if (targetRole instanceof Role) {
      RoleName r = ((Role)targetRole).getName();
      // Does the subject trace all alleged issuers of credentials for r?
      if (ctx.subjectTracesAll(r)) return new ProcessingState(true, false);
      else return new ProcessingState(false, true);
    }
    // A linked role starts in the first state only when both its first role name and its second
    // role name are fully traced.
    if (targetRole instanceof LinkedRole) {
      RoleName r1 = ((LinkedRole)targetRole).getFirstRole().getName();
      RoleName r2 = ((LinkedRole)targetRole).getSecondRoleName();
      // Does the subject trace all alleged issuers for both role names?
      if (ctx.subjectTracesAll(r1) && ctx.subjectTracesAll(r2)) return new ProcessingState(true, false);
      else return new ProcessingState(false, true);
    }

    if (targetRole instanceof Intersection) {
      // State depends on whether we are the verifier of this target
      if (ctx.getSelf().equals(this.getVerifier())) return new ProcessingState(false,true);
      else return new ProcessingState(true, false);
    }

    // Reached only for target kinds not handled above, using the no-argument state.
    return new ProcessingState();
  }

  public String toString() {
    StringBuffer buff=new StringBuffer();
    buff.append(this.getVerifier().toString()).append(": ");
    buff.append(this.getTargetRole().toString());
    buff.append(" <<-?- ").append(this.getSubject().toString());
    return buff.toString();
  }

  public String toXML() {
    // Only '<' is escaped; '&' and '>' are left unchanged.
    return this.toString().replaceAll("<","&lt;");
  }
}
