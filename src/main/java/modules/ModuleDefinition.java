package modules;

/**
 * The application's module, started by ModuleLoader. Nothing in the program resolves an object
 * from it, so it defines none.
 */
public class ModuleDefinition {
}
