package lib;

/**
 * The desktop platform's registrant, handed to LibUtils2.register at startup.
 */
public final class ServiceProvider implements Registrant {
}
