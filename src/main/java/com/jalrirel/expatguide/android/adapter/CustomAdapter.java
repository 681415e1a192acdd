/*
 * Feeds a pinned-section list with a mixed list of items, giving each distinct item class an
 * integer view type in the order it is first seen. Rows are built by reflection: an item of class
 * X maps to the class <app package>.views.X plus the view suffix, whose generated "_" subclass
 * builds new rows through a static build(Context), and every row, new or recycled, gets
 * bind(item). Listeners set by the caller are attached by item type. Task and MultipleChoice rows
 * get a shared wrapper listener that finds the item again from the row's "view"+position tag. View
 * types of the three category classes are reported as pinned.
 */
package com.jalrirel.expatguide.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalrirel.expatguide.android.entities.Category;
import com.jalrirel.expatguide.android.entities.ChoiceCategory;
import com.jalrirel.expatguide.android.entities.Help;
import com.jalrirel.expatguide.android.entities.ProfileCategory;
import com.jalrirel.expatguide.android.entities.Task;
import com.jalrirel.expatguide.android.entities.Welcome;
import com.jalrirel.expatguide.android.entities.choices.MultipleChoice;
import com.jalrirel.expatguide.android.utils.Logger;
import com.jalrirel.expatguide.android.views.HelpRowView;
import com.jalrirel.expatguide.android.views.MultipleChoiceRowView;
import com.jalrirel.expatguide.android.views.TaskRowView;
import com.jalrirel.expatguide.android.views.WelcomeRowView;
import com.jalrirel.expatguide.android.widgets.PinnedSectionListView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class CustomAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

    /**
     * Suffix appended to the item's simple class name to form the row view class name, e.g. Task
     * gives TaskRowView.
     */
    private static final String CLASS_VIEW_EXTENSION_DEFAULT = "RowView";

    /**
     * Null until add or setItems runs; getCount and getItem treat null as empty.
     */
    private List<Object> _items;
    /**
     * Item class name to view type id, numbered 0, 1, 2… by first appearance; entries are only
     * ever added, so a class keeps its id.
     */
    private Map<String, Integer> _objectTypes = new HashMap<>();

    /**
     * Reported by getViewTypeCount while no item class has been registered yet.
     */
    private int _expectingNumberOfDifferentTypes = 1;
    /**
     * -1 means unset; any other value overrides getViewTypeCount outright.
     */
    private int _forcedNumberOfDifferentTypes = -1;
    private String _classViewExtension = CLASS_VIEW_EXTENSION_DEFAULT;

    /**
     * Holds both the view class and its generated "_" class by name, so Class.forName runs once
     * per item class.
     */
    private Map<String, Class<?>> _classes = new HashMap<>();

    private TaskRowView.OnTaskActionListener onTaskActionListener;
    private WelcomeRowView.OnWelcomeActionListener onWelcomeActionListener;
    private HelpRowView.OnHelpActionListener onHelpActionListener;
    private MultipleChoiceRowView.OnMultipleChoiceActionListener onMultipleChoiceActionListener;

    /**
     * Created once on first use and shared by all rows of that kind; they forward to the caller's
     * listener with the item looked up from the row tag.
     */
    private MultipleChoiceRowView.OnMultipleChoiceActionListener intermediateMultipleChoiceActionListener;
    private TaskRowView.OnTaskActionListener intermediateTaskActionListener;

    @RootContext
    protected Context _context;

    public void setClassViewExtension(String classViewExtension) {
        _classViewExtension = classViewExtension;
    }

    public void setExpectingNumberOfDifferentTypes(int numberOfDifferentTypes) {
        _expectingNumberOfDifferentTypes = numberOfDifferentTypes;
    }

    public void setForcedNumberOfDifferentTypes(int numberOfDifferentTypes) {
        _forcedNumberOfDifferentTypes = numberOfDifferentTypes;
    }

    /**
     * Creates the list on first use; an item already present by equals is ignored, otherwise its
     * class gets a type id. Observers are not notified here.
     */
    public void add(int index, Object o) {
        if(_items == null) {
            _items = new ArrayList<>();
        }

        if(!_items.contains(o)) {
            _items.add(index, o);

            runThroughItems();
        }
    }

    public void add(Object o) {
        if(_items == null) {
            _items = new ArrayList<>();
        }

        if(!_items.contains(o)) {
            _items.add(o);

            runThroughItems();
        }
    }

    /**
     * Removes the first equal item; its class keeps its view type id.
     */
    public void remove(Object o) {
        _items.remove(o);
    }

    /**
     * Empties the backing list in place and notifies; does nothing when no list was ever created.
     */
    public void clear() {
        if(_items != null) {
            _items.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * The caller's list becomes the backing list itself, so later changes to it are seen by the
     * adapter.
     */
    public void setItems(List<Object> items) {
        _items = items;

        runThroughItems();
    }

    /**
     * Each unseen class name gets the current map size as its id. Items [Category, Task, Task,
     * Help] give Category 0, Task 1, Help 2; a Welcome added later gets 3.
     */
    private void runThroughItems() {
        for(Object o : _items) {
            if(!_objectTypes.containsKey(o.getClass().getName())) {
                _objectTypes.put(o.getClass().getName(), _objectTypes.size());
            }
        }
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Object o = getItem(position);

        View v = getView(convertView, o);
        // The tag is what the wrapper listeners parse to find this row's item.
        v.setTag("view" + position);

        return v;
    }

    public int getCount() {
        return (_items != null ? _items.size() : 0);
    }

    public Object getItem(int position) {
        return (_items != null ? _items.get(position) : null);
    }

    public long getItemId(int position) {
        // Positions double as ids, so an id changes when items are inserted before it.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Forced count wins; otherwise the registered type count, or the expected count while none
        // is registered. With forced -1 and expected 3: no items gives 3, items of two classes
        // give 2.
        return (_forcedNumberOfDifferentTypes != -1 ? _forcedNumberOfDifferentTypes : (_objectTypes.size() == 0 ? _expectingNumberOfDifferentTypes : _objectTypes.size()));
    }

    @Override
    public int getItemViewType(int position) {
        Object o = getItem(position);

        // Every item that came in through add or setItems has its class registered, so the lookup
        // finds an id.
        return _objectTypes.get(o.getClass().getName());
    }

    /**
     * Builds a row for a new slot or reuses the recycled one, binds the item, then attaches
     * listeners by item type.
     */
    protected View getView(View convertView, Object o) {
        View v = null;

        // The row view class is derived from the item's class name; the "_" class is the generated one that can build it
        String viewClassName = _context.getPackageName() + ".views." + o.getClass().getSimpleName() + _classViewExtension;
        String generatedClassName = viewClassName + "_";

        try {
            Class<?> viewClass;
            Class<?> generatedViewClass;

            // Both names are cached together, so a hit on the view class means the generated class
            // is cached as well.
            if (_classes.containsKey(viewClassName)) {
                viewClass = _classes.get(viewClassName);
                generatedViewClass = _classes.get(generatedClassName);
            } else {
                viewClass = Class.forName(viewClassName);
                generatedViewClass = Class.forName(generatedClassName);
                _classes.put(viewClassName, viewClass);
                _classes.put(generatedClassName, generatedViewClass);
            }

            if (convertView == null) {
                Method method = generatedViewClass.getMethod("build", Context.class);
                // build is static, so the receiver passed to invoke is ignored.
                v = (View) method.invoke(generatedViewClass, _context);
            } else {
                // A recycled row is reused as is; getItemViewType keeps rows of different item
                // classes apart.
                v = convertView;
            }

            // bind is looked up with an Object parameter on the view class and called on the row
            // whether new or recycled.
            Method method = viewClass.getMethod("bind", Object.class);
            method.invoke(v, o);
        } catch (ClassNotFoundException e) {
            Logger.error(e.getMessage());
        } catch (NoSuchMethodException e) {
            Logger.error(e.getMessage());
        } catch (InvocationTargetException e) {
            Logger.error("InvocationTargetException");
        } catch (IllegalAccessException e) {
            Logger.error(e.getMessage());
        } catch (IllegalArgumentException e) {
            Logger.error(e.getMessage());
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }

        // Welcome and Help rows get the caller's listener directly, with no wrapper.
        if (o instanceof Welcome) {
            if (onWelcomeActionListener != null) {
                ((WelcomeRowView) v).setOnActionListener(onWelcomeActionListener);
            }
        }

        if (o instanceof Help) {
            if (onHelpActionListener != null) {
                ((HelpRowView) v).setOnActionListener(onHelpActionListener);
            }
        }

        // The row tag is "view" + position, so the item is looked up again from the position in the tag
        if (o instanceof MultipleChoice) {
            if (onMultipleChoiceActionListener != null) {
                if(intermediateMultipleChoiceActionListener == null) {
                    intermediateMultipleChoiceActionListener = new MultipleChoiceRowView.OnMultipleChoiceActionListener() {
                        @Override
                        public void onCheckChanged(MultipleChoice multipleChoice, String tag, boolean isChecked) {
                            // The tag is "view" plus the position, so substring(4) leaves the
                            // number: "view7" gives getItem(7), which replaces the row's own
                            // argument.
                            onMultipleChoiceActionListener.onCheckChanged((MultipleChoice) getItem(Integer.parseInt(tag.substring(4))), tag, isChecked);
                        }
                    };
                }

                ((MultipleChoiceRowView) v).setOnActionListener(intermediateMultipleChoiceActionListener);
            }
        }
            if (o instanceof Task) {
                if (onTaskActionListener != null) {
                    if(intermediateTaskActionListener == null) {
                        intermediateTaskActionListener = new TaskRowView.OnTaskActionListener() {
                            @Override
                            public void onCheckChanged(Task task, String tag, boolean isChecked) {
                                // Same tag parsing as for multiple choices: "view12" gives the
                                // Task at position 12.
                                onTaskActionListener.onCheckChanged((Task) getItem(Integer.parseInt(tag.substring(4))), tag, isChecked);
                            }
                        };
                    }

                    ((TaskRowView) v).setOnActionListener(intermediateTaskActionListener);
                }
            }



        return v;
    }

    /**
     * A listener set here reaches only rows whose getView runs afterwards.
     */
    public void setOnTaskActionListener(TaskRowView.OnTaskActionListener onTaskActionListener) {
        this.onTaskActionListener = onTaskActionListener;
    }

    public void setOnWelcomeActionListener(WelcomeRowView.OnWelcomeActionListener onWelcomeActionListener) {
        this.onWelcomeActionListener = onWelcomeActionListener;
    }

    public void setOnHelpActionListener(HelpRowView.OnHelpActionListener onHelpActionListener) {
        this.onHelpActionListener = onHelpActionListener;
    }

    public void setOnMultipleChoiceActionListener(MultipleChoiceRowView.OnMultipleChoiceActionListener onMultipleChoiceActionListener) {
        this.onMultipleChoiceActionListener = onMultipleChoiceActionListener;
    }

    @Override
    public boolean isItemViewTypePinned(int i) {
        // The argument is a view type id. The types of the category classes report true.
        for (Map.Entry<String, Integer> type : _objectTypes.entrySet()) {
            // Ids are unique, so the first matching entry decides; an id with no entry falls
            // through to false.
            if (type.getValue() == i) {
                return type.getKey().equals(ProfileCategory.class.getName()) || type.getKey().equals(Category.class.getName()) || type.getKey().equals(ChoiceCategory.class.getName());
            }
        }
        return false;
    }

}
