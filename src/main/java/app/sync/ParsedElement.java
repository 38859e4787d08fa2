package app.sync;

/**
 * One record of the server's controls blob, as parsed by UserButtons.
 */
public abstract class ParsedElement {
}
