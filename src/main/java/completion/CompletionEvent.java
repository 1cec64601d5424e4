package completion;

/** A completed task, as its listeners receive it. */
public interface CompletionEvent {}
