package SolriVia;

/**
 * The request a task context works for.
 */
public interface TaskRequest {
}
