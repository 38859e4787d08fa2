package app.sync;

/**
 * Kind 4: the server allows the employee status.
 */
public class FeatureBlockedElement extends ParsedElement {
}
