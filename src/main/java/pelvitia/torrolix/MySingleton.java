/*
 * Holds one lazily created instance; initInstance builds it on the first call and ignores every
 * later call.
 */
package pelvitia.torrolix;

/**
 * Process-wide singleton, created once by TorroLixApplication.
 */
public class MySingleton {

    private static MySingleton instance;

    public static void initInstance() {
        if (instance == null) {
            instance = new MySingleton();
        }
    }

    private MySingleton() {
    }
}
