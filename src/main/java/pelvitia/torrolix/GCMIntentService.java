/*
 * Empty class with no fields or methods.
 */
package pelvitia.torrolix;

public class GCMIntentService{
}
