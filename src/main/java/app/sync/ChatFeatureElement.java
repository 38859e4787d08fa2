package app.sync;

/**
 * Kind 3: the server allows the chat.
 */
public class ChatFeatureElement extends ParsedElement {
}
