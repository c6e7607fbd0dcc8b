package com.britetor.apptoolkit.localization;

/**
 * A reversible unit of work. Localization calls undoTask on every task after any failure, so
 * undoTask must do nothing for a task that did not complete.
 */
public interface Task
{
    /**
     * this method should be used to do the task in the implementation. All the
     * necessary work such as checking whether required files exist or not,
     * backup source files should be done as much as possible. If the task
     * completely succeed , TaskException should not be thrown
     *
     * @throws TaskException
     *             exception will be thrown if the task can not be done.
     */
    public void doTask() throws TaskException;

    /**
     * this methode should be used to recover the undo-able work that was done
     * by the doTask() method. Only work of a task that has been successfully
     * done should be recovered. The recovering work such as reverse the
     * changes to the source files should be trigerred here.
     *
     * the implementation of this method should guarantee that no exception will
     * be throwned
     *
     */
    public void undoTask();
}
