/*
 * Holds typed references to 41 ButtonSliderExView keys and seven LinearLayouts (one root and six
 * rows), so code using the layout can reach each view through a field instead of looking it up.
 * The subclass ButtonSliderExBindingImpl collects the views from the inflated tree into a slot
 * array and passes each one to this constructor, which stores it once. Nothing here observes data.
 * The class only fixes which view lands in which field.
 */
package com.calbelix.binding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.LinearLayout;

import com.calbelix.view.ButtonSliderExView;

/**
 * Abstract, so instances come only from a subclass that supplies every view. The fields are public
 * and final: each is set once in the constructor and never reassigned.
 */
public abstract class ButtonSliderExBinding extends ViewDataBinding {
  /**
   * Key fields are declared in string order of their names (key1, key10 … key19, key2, key20 …),
   * not numeric order. The constructor parameters follow that same order, so adding or removing a
   * key means editing the field list, the parameter list and the subclass's argument list
   * together.
   */
  public final ButtonSliderExView key1Button;
  public final ButtonSliderExView key10Button;
  public final ButtonSliderExView key11Button;
  public final ButtonSliderExView key12Button;
  public final ButtonSliderExView key13Button;
  public final ButtonSliderExView key14Button;
  public final ButtonSliderExView key15Button;
  public final ButtonSliderExView key16Button;
  public final ButtonSliderExView key17Button;
  public final ButtonSliderExView key18Button;
  public final ButtonSliderExView key19Button;
  public final ButtonSliderExView key2Button;
  public final ButtonSliderExView key20Button;
  public final ButtonSliderExView key21Button;
  public final ButtonSliderExView key22Button;
  public final ButtonSliderExView key23Button;
  public final ButtonSliderExView key24Button;
  public final ButtonSliderExView key25Button;
  public final ButtonSliderExView key26Button;
  public final ButtonSliderExView key27Button;
  public final ButtonSliderExView key28Button;
  public final ButtonSliderExView key29Button;
  public final ButtonSliderExView key3Button;
  public final ButtonSliderExView key30Button;
  public final ButtonSliderExView key31Button;
  public final ButtonSliderExView key32Button;
  public final ButtonSliderExView key33Button;
  public final ButtonSliderExView key34Button;
  public final ButtonSliderExView key35Button;
  public final ButtonSliderExView key36Button;
  public final ButtonSliderExView key37Button;
  public final ButtonSliderExView key38Button;
  public final ButtonSliderExView key39Button;
  public final ButtonSliderExView key4Button;
  public final ButtonSliderExView key40Button;
  public final ButtonSliderExView key41Button;
  public final ButtonSliderExView key5Button;
  public final ButtonSliderExView key6Button;
  public final ButtonSliderExView key7Button;
  public final ButtonSliderExView key8Button;
  public final ButtonSliderExView key9Button;
  /**
   * Filled from slot 0 of the subclass's binding array, the one slot its id map does not name. It
   * is also the only view whose tag the subclass clears.
   */
  public final LinearLayout rootLayout;
  /**
   * In the subclass, the six row layouts come from slots 1, 7, 13, 19, 25 and 31. Each row's slot
   * sits just before the slots of the keys that follow it in the id map.
   */
  public final LinearLayout layoutRow1;
  public final LinearLayout layoutRow2;
  public final LinearLayout layoutRow3;
  public final LinearLayout layoutRow4;
  public final LinearLayout layoutRow5;
  public final LinearLayout layoutRow6;
  /**
   * Arguments are positional, and all 41 key parameters share one type, so the compiler cannot
   * catch two swapped keys. A swap only shows up as the wrong view behind a field. Forty-eight
   * views are passed in total, matching the 48 slots the subclass asks mapBindings for.
   */
  protected ButtonSliderExBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ButtonSliderExView key1Button, ButtonSliderExView key10Button, ButtonSliderExView key11Button,
      ButtonSliderExView key12Button, ButtonSliderExView key13Button,
      ButtonSliderExView key14Button, ButtonSliderExView key15Button,
      ButtonSliderExView key16Button, ButtonSliderExView key17Button,
      ButtonSliderExView key18Button, ButtonSliderExView key19Button, ButtonSliderExView key2Button,
      ButtonSliderExView key20Button, ButtonSliderExView key21Button,
      ButtonSliderExView key22Button, ButtonSliderExView key23Button,
      ButtonSliderExView key24Button, ButtonSliderExView key25Button,
      ButtonSliderExView key26Button, ButtonSliderExView key27Button,
      ButtonSliderExView key28Button, ButtonSliderExView key29Button, ButtonSliderExView key3Button,
      ButtonSliderExView key30Button, ButtonSliderExView key31Button,
      ButtonSliderExView key32Button, ButtonSliderExView key33Button,
      ButtonSliderExView key34Button, ButtonSliderExView key35Button,
      ButtonSliderExView key36Button, ButtonSliderExView key37Button,
      ButtonSliderExView key38Button, ButtonSliderExView key39Button, ButtonSliderExView key4Button,
      ButtonSliderExView key40Button, ButtonSliderExView key41Button, ButtonSliderExView key5Button,
      ButtonSliderExView key6Button, ButtonSliderExView key7Button, ButtonSliderExView key8Button,
      ButtonSliderExView key9Button, LinearLayout rootLayout, LinearLayout layoutRow1,
      LinearLayout layoutRow2, LinearLayout layoutRow3, LinearLayout layoutRow4,
      LinearLayout layoutRow5, LinearLayout layoutRow6) {
    // The base class is set up first with the binding component, the root view and the number of
    // observed fields. The subclass passes 0 for that count.
    super(_bindingComponent, _root, _localFieldCount);
    // Each view is stored as given, with no null check, so a view that is absent from the layout
    // leaves its field null.
    this.key1Button = key1Button;
    this.key10Button = key10Button;
    this.key11Button = key11Button;
    this.key12Button = key12Button;
    this.key13Button = key13Button;
    this.key14Button = key14Button;
    this.key15Button = key15Button;
    this.key16Button = key16Button;
    this.key17Button = key17Button;
    this.key18Button = key18Button;
    this.key19Button = key19Button;
    this.key2Button = key2Button;
    this.key20Button = key20Button;
    this.key21Button = key21Button;
    this.key22Button = key22Button;
    this.key23Button = key23Button;
    this.key24Button = key24Button;
    this.key25Button = key25Button;
    this.key26Button = key26Button;
    this.key27Button = key27Button;
    this.key28Button = key28Button;
    this.key29Button = key29Button;
    this.key3Button = key3Button;
    this.key30Button = key30Button;
    this.key31Button = key31Button;
    this.key32Button = key32Button;
    this.key33Button = key33Button;
    this.key34Button = key34Button;
    this.key35Button = key35Button;
    this.key36Button = key36Button;
    this.key37Button = key37Button;
    this.key38Button = key38Button;
    this.key39Button = key39Button;
    this.key4Button = key4Button;
    this.key40Button = key40Button;
    this.key41Button = key41Button;
    this.key5Button = key5Button;
    this.key6Button = key6Button;
    this.key7Button = key7Button;
    this.key8Button = key8Button;
    this.key9Button = key9Button;
    this.rootLayout = rootLayout;
    this.layoutRow1 = layoutRow1;
    this.layoutRow2 = layoutRow2;
    this.layoutRow3 = layoutRow3;
    this.layoutRow4 = layoutRow4;
    this.layoutRow5 = layoutRow5;
    this.layoutRow6 = layoutRow6;
  }
}
