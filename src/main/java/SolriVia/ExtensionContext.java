package SolriVia;

/**
 * The context an extension task and an authorized session belong to.
 */
public class ExtensionContext {
}
