package calnovan.view;

/**
 * A task of an ExecGroup, reset before each use.
 */
interface ExecGroupService {

	void resetService();
}
