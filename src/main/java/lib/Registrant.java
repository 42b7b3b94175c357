package lib;

/**
 * Marks a platform service that registers itself through LibUtils2.register.
 */
public interface Registrant {
}
