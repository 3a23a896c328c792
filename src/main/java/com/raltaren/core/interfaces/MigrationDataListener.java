package com.raltaren.core.interfaces;

/**
 * Told when moving the app's data from external to internal storage fails.
 */
public interface MigrationDataListener {
	void onMigrateError();
}
