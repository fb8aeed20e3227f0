package SolriVia;

/**
 * The result a task context gives when it completes.
 */
public class TaskResult {
}
