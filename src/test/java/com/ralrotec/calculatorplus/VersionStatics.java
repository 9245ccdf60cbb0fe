package com.ralrotec.calculatorplus;

import com.ralrotec.calculationcore.CalculationCoreBase;
import com.ralrotec.cfoundation.VersionControl;
import com.ralrotec.mcfoundation.MCObject;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Starting the app sets the free version's gates in VersionControl and other statics; the other
 * tests in this JVM expect them as they were, so this rule puts them back after each test.
 */
public class VersionStatics extends ExternalResource {
    private final Map<Field, Object> saved = new HashMap<Field, Object>();

    @Override
    protected void before() throws Exception {
        for (Field field : VersionControl.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                field.setAccessible(true);
                saved.put(field, field.get(null));
            }
        }
        saved.put(MCObject.class.getDeclaredField("versionErrorText"), MCObject.versionErrorText);
        saved.put(CalculationCoreBase.ParseOptions.class.getDeclaredField("defaultDesc"), CalculationCoreBase.ParseOptions.defaultDesc);
    }

    @Override
    protected void after() {
        try {
            for (Map.Entry<Field, Object> entry : saved.entrySet()) {
                entry.getKey().set(null, entry.getValue());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
