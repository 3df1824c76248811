/*
 * Collects module definitions for an application through a builder chain. start only logs how many
 * were collected and the package name, and builds nothing from them.
 */
package modules;

import android.app.Application;

import app.util.AppLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the given modules for the application: ModuleLoader.from(app).modules(...).start().
 */
public final class ModuleLoader {
    public final Application application;
    public final List<ModuleDefinition> modules = new ArrayList<>();

    private ModuleLoader(Application application) {
        this.application = application;
    }

    public static ModuleLoader from(Application application) {
        return new ModuleLoader(application);
    }

    /**
     * Definitions accumulate in call order across calls, and duplicates are kept.
     */
    public ModuleLoader modules(ModuleDefinition... definitions) {
        modules.addAll(Arrays.asList(definitions));
        return this;
    }

    public void start() {
        AppLog.logInfo("ModuleLoader", "start.modules=" + modules.size() + ",application=" + application.getPackageName());
    }
}
