/*
 * SessionState variant that holds one FieldTemplateWrapper reference, set once.
 */
package unnamed;

public final class SessionHolder extends SessionState {
   public final FieldTemplateWrapper session;

   public SessionHolder(FieldTemplateWrapper session) {
      this.session = session;
   }
}
