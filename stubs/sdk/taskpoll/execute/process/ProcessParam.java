package taskpoll.execute.process;

/**
 * Stand-in for the taskpoll library (not served): what a run of a job is handed.
 */
public class ProcessParam {
}
