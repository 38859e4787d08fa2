package app.sync;

/**
 * Kind 4: the server allows the employee status.
 */
public class StatusFeatureElement extends ParsedElement {
}
