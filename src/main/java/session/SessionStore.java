package session;

/**
 * Session holder of the API client. The stored user itself lives in the preference store (see
 * User), so this holds nothing more.
 */
public class SessionStore {
}
