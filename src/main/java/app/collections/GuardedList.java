/*
 * Wraps ArrayList so that the add, addAll, clear, remove, removeAll, removeRange, retainAll and
 * set overrides call the abstract checkWritable hook first and only then hand off to the ArrayList
 * method. A subclass decides in checkWritable whether a change may go ahead, and reads reach
 * ArrayList without any check.
 */
package app.collections;

import java.util.ArrayList;
import java.util.Collection;

/**
 * An ArrayList that calls {@link #checkWritable()} before every mutation. Retrieval is not
 * checked.
 *
 * @param <E> The type of elements for this list.
 */
public abstract class GuardedList<E> extends ArrayList<E> {
    /**
     * initialCapacity is passed to ArrayList.
     */
    public GuardedList(int initialCapacity) {
        super(initialCapacity);
    }

    /**
     * Each override calls this before touching the backing array, so if it throws, the call ends
     * before the super method runs and the list is left as it was.
     */
    public abstract void checkWritable();

    @Override
    public void add(int index, E element) {
        checkWritable();
        super.add(index, element);
    }

    @Override
    public boolean add(E object) {
        checkWritable();
        return super.add(object);
    }

    @Override
    public boolean addAll(int index, Collection<? extends E> collection) {
        checkWritable();
        return super.addAll(index, collection);
    }

    @Override
    public boolean addAll(Collection<? extends E> collection) {
        checkWritable();
        return super.addAll(collection);
    }

    @Override
    public void clear() {
        checkWritable();
        super.clear();
    }

    @Override
    public E remove(int index) {
        checkWritable();
        return super.remove(index);
    }

    @Override
    public boolean remove(Object object) {
        checkWritable();
        return super.remove(object);
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        checkWritable();
        return super.removeAll(collection);
    }

    /**
     * ArrayList declares removeRange as protected, and this override makes it public, so callers
     * outside the package can remove a range, still behind the check.
     */
    @Override
    public void removeRange(int fromIndex, int toIndex) {
        checkWritable();
        super.removeRange(fromIndex, toIndex);
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        checkWritable();
        return super.retainAll(collection);
    }

    @Override
    public E set(int index, E element) {
        checkWritable();
        return super.set(index, element);
    }
}
