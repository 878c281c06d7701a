/*
 * Empty deprecated final class with no members, state or behaviour.
 */
package authority.authorityAdmin;

@Deprecated
public final class AuthorityAdmin {
}
