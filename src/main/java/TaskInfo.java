/**
 * Current quest of a character: its steps and the step reached.
 */
public final class TaskInfo
{
  public int index;
  public Object[] steps;
}
