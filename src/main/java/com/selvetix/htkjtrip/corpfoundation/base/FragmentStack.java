/*
 * Keeps an in-memory stack of Fragment references in push order, with index 0 at the bottom, and
 * answers lookups by identity, class or position. It only records references; nothing here shows
 * or removes fragments through a FragmentManager. Every method except size synchronizes on one
 * lock. Because Java monitors are reentrant, nested calls such as pop to popFragmentFromStack to
 * remove take the lock again without blocking. Class lookups compare exact runtime classes, so a
 * subclass never matches its parent's class.
 */
package com.selvetix.htkjtrip.corpfoundation.base;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.annimon.stream.function.Predicate;

import java.util.List;
import java.util.Stack;

public class FragmentStack {

    /**
     * Guards every read and write of stack, so a lookup and a following removal in one method see
     * the same contents.
     */
    private final Object lock = new Object();
    private final Stack<Fragment> stack = new Stack<>();

    /**
     * Returns a separate list of the non-null entries from bottom to top, so callers can iterate
     * it while the stack itself changes.
     */
    public List<Fragment> all() {
        synchronized (lock) {
            return Stream.of(this.stack).filter(new Predicate<Fragment>() {
                @Override
                public boolean test(Fragment value) {
                    boolean matches;
                    if (value != null) {
                        matches = true;
                    } else {
                        matches = false;
                    }
                    return matches;
                }
            }).toList();
        }
    }

    public Fragment curr() {
        synchronized (lock) {
            Fragment fragment;
            try {
                // lastElement throws on an empty stack, and the catch turns that into a null
                // return.
                fragment = (Fragment)this.stack.lastElement();
            } catch (Exception e) {
                fragment = null;
            }
            return fragment;
        }
    }

    /**
     * Matches by equals rather than by class; a null argument returns false without taking the
     * lock.
     */
    public <A extends Fragment> boolean exist(final A fragment) {
        if (fragment != null) {
            synchronized (this.lock) {
                return Stream.of(this.stack).filter(new Predicate<Fragment>() {
                    @Override
                    public boolean test(Fragment value) {
                        boolean matches;
                        if (value != null && value.equals(fragment)) {
                            matches = true;
                        } else {
                            matches = false;
                        }
                        return matches;
                    }
                }).count() > 0L;
            }
        } else {
            return false;
        }
    }

    public <A extends Fragment> boolean exist4Class(@NonNull final Class<A> clazz) {
        synchronized (this.lock) {
            return Stream.of(this.stack).filter(new Predicate<Fragment>() {
                @Override
                public boolean test(Fragment value) {
                    boolean matches;
                    if (value != null && value.getClass().equals(clazz)) {
                        matches = true;
                    } else {
                        matches = false;
                    }
                    return matches;
                }
            }).count() > 0L;
        }
    }

    /**
     * The long count is cast to int.
     */
    public <A extends Fragment> int existCount4Class(@NonNull final Class<A> clazz) {
        synchronized (this.lock) {
            return (int)Stream.of(this.stack).filter(new Predicate<Fragment>() {
                @Override
                public boolean test(Fragment value) {
                    boolean matches;
                    if (value != null && value.getClass().equals(clazz)) {
                        matches = true;
                    } else {
                        matches = false;
                    }
                    return matches;
                }
            }).count();
        }
    }

    /**
     * Index 0 is the oldest push. With three entries, get(3) or get(-1) returns null rather than
     * throwing.
     */
    public Fragment get(int index) {
        synchronized (lock) {
            return index >= 0 && !this.stack.empty() && index < this.stack.size() ? (Fragment)this.stack.get(index) : null;
        }
    }

    /**
     * findFirst walks from the bottom, so the oldest match is returned. For [A1, B, A2],
     * get(A.class) gives A1; with no match the result is null.
     */
    public <A extends Fragment> A get(@NonNull final Class<A> clazz) {
        synchronized (lock) {
            Optional<Fragment> optional = Stream.of(this.stack).filter(new Predicate<Fragment>() {
                @Override
                public boolean test(Fragment value) {
                    boolean matches;
                    if (value != null && value.getClass().equals(clazz)) {
                        matches = true;
                    } else {
                        matches = false;
                    }


                    return matches;
                }
            }).findFirst();
            Fragment fragment;
            if (optional != null && optional.isPresent()) {
                try {
                    fragment = (Fragment)optional.get();
                } catch (Exception e) {
                    e.printStackTrace();
                   fragment=null;
                }
            } else {
                fragment = null;
            }

                return (A) fragment;
        }
    }

    /**
     * Stack.indexOf finds the first occurrence, so if the top fragment also sits lower down, the
     * lower index is returned. An empty stack gives -1.
     */
    public int indexOf() {
        synchronized (lock) {
            Fragment fragment = curr();
            return fragment != null && !this.stack.empty() && this.stack.contains(fragment) ? this.stack.indexOf(fragment) : -1;
        }
    }

    public <A extends Fragment> int indexOf(@NonNull A fragment) {
        synchronized (lock) {
            return !this.stack.empty() && this.stack.contains(fragment) ? this.stack.indexOf(fragment) : -1;
        }
    }

    /**
     * Position of the oldest fragment of exactly this class; a null class or no match gives -1.
     */
    public <A extends Fragment> int indexOf4Class(Class<A> clazz) {
        synchronized (lock) {
            int index = -1;
            if (clazz != null) {
                Fragment fragment = get(clazz);
                if (fragment != null && !this.stack.empty() && this.stack.contains(fragment)) {
                    index = this.stack.indexOf(fragment);
                }
            }
            return index;
        }
    }

    /**
     * Keeps the bottom-to-top order of the entries whose runtime class equals clazz.
     */
    public List<Fragment> list(@NonNull final Class<Fragment> clazz) {
        synchronized (lock) {
            return Stream.of(this.stack).filter(new Predicate<Fragment>() {
                @Override
                public boolean test(Fragment value) {
                    boolean matches;
                    if (value != null && value.getClass().equals(clazz)) {
                        matches = true;
                    } else {
                        matches = false;
                    }
                    return matches;
                }
            }).toList();
        }
    }

    /**
     * Removes and returns the top entry, or returns null on an empty stack.
     */
    public Fragment pop() {
        synchronized (lock) {
            return this.stack.empty() ? null : this.pop((Fragment)this.stack.peek());
        }
    }

    public Fragment pop(int index) {
        synchronized (lock) {
            return index >= 0 && !this.stack.empty() && index < this.stack.size() ? this.pop((Fragment)this.stack.get(index)) : null;
        }
    }

    /**
     * Returns its argument even when it was not in the stack, so a non-null result does not prove
     * anything was removed.
     */
    public Fragment pop(Fragment fragment) {
        synchronized (lock) {
            return this.popFragmentFromStack(fragment);
        }
    }

    /**
     * Removes the oldest fragment of the class. With no match, get returns null, and pop(null)
     * removes nothing and returns null.
     */
    public <A extends Fragment> Fragment pop(@NonNull Class<A> clazz) {
        synchronized (lock) {
            return this.pop(this.get(clazz));
        }
    }

    public void popAll() {
        synchronized (lock) {
            // Works from the all() snapshot so that removing entries does not disturb the
            // iteration.
            List<Fragment> all = this.all();
            if (all != null && !all.isEmpty()) {
                Stream.of(all).forEach(new Consumer<Fragment>() {
                    @Override
                    public void accept(Fragment fragment) {
                        popFragmentFromStack(fragment);
                    }
                });
            }
        }
    }

    /**
     * Each element goes through remove, which drops only the first equal occurrence. A fragment
     * listed twice therefore removes two of its occurrences.
     */
    public void popAll(List<Fragment> fragments) {
        synchronized (lock) {
            if (fragments != null && !fragments.isEmpty()) {
                Stream.of(fragments).forEach(new Consumer<Fragment>() {
                    @Override
                    public void accept(Fragment fragment) {
                        popFragmentFromStack(fragment);
                    }
                });
            }
        }
    }

    public <A extends Fragment> void popAllExcept(@NonNull final A fragment) {
        synchronized (lock) {
            // The list to remove is built completely before any removal starts. Every entry not
            // equal to the given fragment goes, and null entries go too.
            this.popAll(Stream.of(this.stack).filter(new Predicate<Fragment>() {
                @Override
                public boolean test(Fragment value) {
                    boolean matches;
                    if (value == null || !value.equals(fragment)) {
                        matches = true;
                    } else {
                        matches = false;
                    }
                    return matches;
                }
            }).toList());
        }
    }

    /**
     * Pops from the top until the given fragment is on top, leaving it in place. For [A, B, C]
     * with target A, C and then B are removed. The exist check first ensures the loop reaches the
     * target.
     */
    public <A extends Fragment> void popAllUntilTheOne(A fragment) {
        synchronized (lock) {
            if (this.exist(fragment)) {
                do {
                    Fragment current = this.curr();
                    if (fragment != null && current.equals(fragment)) {
                        break;
                    }

                    this.pop(current);
                } while(true);
            }
        }
    }

    /**
     * Stops at the first fragment of the class seen from the top, so the newest one survives. For
     * [A1, B, A2, C] with A.class, only C is removed.
     */
    public <A extends Fragment> void popAllUntilTheOneClass(@NonNull Class<A> clazz) {
        synchronized (lock) {
            if (this.exist4Class(clazz)) {
                do {
                    Fragment current = this.curr();
                    if (current != null && current.getClass().equals(clazz)) {
                        break;
                    }

                    this.pop(current);
                } while(true);
            }
        }
    }

    public Fragment popFragmentFromStack(Fragment fragment) {
        synchronized (lock) {
            this.remove(fragment);
            return fragment;
        }
    }

    /**
     * Returns the entry just below the top. With one or no entries the index becomes -1 or -2, and
     * get returns null.
     */
    public Fragment pre() {
        synchronized (lock) {
            return this.get(this.indexOf() - 1);
        }
    }

    public <A extends Fragment> void push(@NonNull A fragment) {
        synchronized (lock) {
            this.stack.push(fragment);
        }
    }

    /**
     * Stack.remove drops the first equal occurrence only; an absent fragment or an empty stack
     * leaves the stack unchanged.
     */
    public void remove(Fragment fragment) {
        synchronized (lock) {
            if (!this.stack.empty() && this.stack.contains(fragment)) {
                try {
                    this.stack.remove(fragment);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    public int size() {
        return this.stack.size();
    }

}
