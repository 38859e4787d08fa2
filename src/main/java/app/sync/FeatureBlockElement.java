package app.sync;

/**
 * Kind 3: the server allows the chat.
 */
public class FeatureBlockElement extends ParsedElement {
}
