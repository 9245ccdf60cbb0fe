/*
 * Inflates layouts and hands the views to data binding mappers as the library class does, but the
 * library holds one generated DataBinderMapperImpl, whereas this stub finds mapper classes by name
 * through reflection on first use and skips any that are absent.
 */
package android.databinding;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the data binding library's android.databinding.DataBindingUtil: only the members
 * this project calls. It inflates a layout and asks the mappers for its binding. As in a data
 * binding build, each module has a mapper named <module package>.DataBinderMapperImpl; the ones
 * present are used together with the mappers they collect as dependencies: the application's own
 * (by the context's package name, or the build-generated android.databinding.DataBinderMapperImpl)
 * and the com.calbelix module's.
 */
public class DataBindingUtil {
    private static final String[] MODULE_MAPPERS = {
        "android.databinding.DataBinderMapperImpl",
        "com.calbelix.DataBinderMapperImpl",
    };

    private static final List<DataBinderMapper> mappers = new ArrayList<DataBinderMapper>();
    private static final Set<String> loaded = new HashSet<String>();

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
            boolean attachToParent) {
        boolean useChildren = parent != null && attachToParent;
        int startChildren = useChildren ? parent.getChildCount() : 0;
        View view = inflater.inflate(layoutId, parent, attachToParent);
        if (useChildren) {
            return bindToAddedViews(inflater.getContext(), parent, startChildren, layoutId);
        }
        return bind(inflater.getContext(), view, layoutId);
    }

    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        return bindToAddedViews(activity, content, 0, layoutId);
    }

    @SuppressWarnings("unchecked")
    private static <T extends ViewDataBinding> T bind(Context context, View root, int layoutId) {
        for (DataBinderMapper mapper : mappers(context)) {
            // A null binding component is always passed; the library passes its default component,
            // which setDefaultComponent can change.
            ViewDataBinding binding = mapper.getDataBinder(null, root, layoutId);
            if (binding != null) {
                return (T) binding;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends ViewDataBinding> T bindToAddedViews(Context context, ViewGroup parent, int startChildren,
            int layoutId) {
        int endChildren = parent.getChildCount();
        int added = endChildren - startChildren;
        if (added == 1) {
            return bind(context, parent.getChildAt(endChildren - 1), layoutId);
        }
        View[] views = new View[added];
        for (int i = 0; i < added; i++) {
            views[i] = parent.getChildAt(i + startChildren);
        }
        for (DataBinderMapper mapper : mappers(context)) {
            ViewDataBinding binding = mapper.getDataBinder(null, views, layoutId);
            if (binding != null) {
                return (T) binding;
            }
        }
        return null;
    }

    private static synchronized List<DataBinderMapper> mappers(Context context) {
        load(context.getPackageName() + ".DataBinderMapperImpl");
        for (String name : MODULE_MAPPERS) {
            load(name);
        }
        return new ArrayList<DataBinderMapper>(mappers);
    }

    private static void load(String className) {
        if (!loaded.add(className)) {
            return;
        }
        try {
            add((DataBinderMapper) Class.forName(className).getDeclaredConstructor().newInstance());
        } catch (ClassNotFoundException e) {
            // That module has no mapper in this build.
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + className, e);
        }
    }

    private static void add(DataBinderMapper mapper) {
        for (DataBinderMapper known : mappers) {
            if (known.getClass() == mapper.getClass()) {
                return;
            }
        }
        mappers.add(mapper);
        loaded.add(mapper.getClass().getName());
        for (DataBinderMapper dependency : mapper.collectDependencies()) {
            add(dependency);
        }
    }
}
