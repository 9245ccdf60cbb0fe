/*
 * Holds typed references to 41 ButtonSliderWhiteExView keys and seven LinearLayouts (a root plus
 * six rows), laid out field for field like ButtonSliderExBinding but with the white key view type.
 * ButtonSliderWhiteExBindingImpl gathers the views from the inflated tree into a slot array and
 * passes each one to this constructor, which stores it once. No data is observed here. The class
 * only fixes which view is reachable through which field.
 */
package com.calbelix.binding;

import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.LinearLayout;

import com.calbelix.view.ButtonSliderWhiteExView;

/**
 * Abstract, so only a subclass can create it, and that subclass must supply all 48 views. Every
 * field is public and final, assigned once in the constructor.
 */
public abstract class ButtonSliderWhiteExBinding extends ViewDataBinding {
  /**
   * Keys are declared in string order of their names, so key10 through key19 come before key2. The
   * constructor's parameters use the identical order, so a new key has to be inserted at the
   * matching position in the fields, the parameters and the subclass's arguments.
   */
  public final ButtonSliderWhiteExView key1Button;
  public final ButtonSliderWhiteExView key10Button;
  public final ButtonSliderWhiteExView key11Button;
  public final ButtonSliderWhiteExView key12Button;
  public final ButtonSliderWhiteExView key13Button;
  public final ButtonSliderWhiteExView key14Button;
  public final ButtonSliderWhiteExView key15Button;
  public final ButtonSliderWhiteExView key16Button;
  public final ButtonSliderWhiteExView key17Button;
  public final ButtonSliderWhiteExView key18Button;
  public final ButtonSliderWhiteExView key19Button;
  public final ButtonSliderWhiteExView key2Button;
  public final ButtonSliderWhiteExView key20Button;
  public final ButtonSliderWhiteExView key21Button;
  public final ButtonSliderWhiteExView key22Button;
  public final ButtonSliderWhiteExView key23Button;
  public final ButtonSliderWhiteExView key24Button;
  public final ButtonSliderWhiteExView key25Button;
  public final ButtonSliderWhiteExView key26Button;
  public final ButtonSliderWhiteExView key27Button;
  public final ButtonSliderWhiteExView key28Button;
  public final ButtonSliderWhiteExView key29Button;
  public final ButtonSliderWhiteExView key3Button;
  public final ButtonSliderWhiteExView key30Button;
  public final ButtonSliderWhiteExView key31Button;
  public final ButtonSliderWhiteExView key32Button;
  public final ButtonSliderWhiteExView key33Button;
  public final ButtonSliderWhiteExView key34Button;
  public final ButtonSliderWhiteExView key35Button;
  public final ButtonSliderWhiteExView key36Button;
  public final ButtonSliderWhiteExView key37Button;
  public final ButtonSliderWhiteExView key38Button;
  public final ButtonSliderWhiteExView key39Button;
  public final ButtonSliderWhiteExView key4Button;
  public final ButtonSliderWhiteExView key40Button;
  public final ButtonSliderWhiteExView key41Button;
  public final ButtonSliderWhiteExView key5Button;
  public final ButtonSliderWhiteExView key6Button;
  public final ButtonSliderWhiteExView key7Button;
  public final ButtonSliderWhiteExView key8Button;
  public final ButtonSliderWhiteExView key9Button;
  /**
   * Taken from slot 0 of the subclass's binding array, the slot its id map leaves unnamed. Its tag
   * is the one the subclass resets after mapping.
   */
  public final LinearLayout rootLayout;
  /**
   * The six row layouts arrive from slots 1, 7, 13, 19, 25 and 31. In the subclass's id map, each
   * row's slot comes right before the slots of the keys that follow it.
   */
  public final LinearLayout layoutRow1;
  public final LinearLayout layoutRow2;
  public final LinearLayout layoutRow3;
  public final LinearLayout layoutRow4;
  public final LinearLayout layoutRow5;
  public final LinearLayout layoutRow6;
  /**
   * Parameters are positional, and the 41 key parameters have one shared type, so passing two keys
   * in swapped positions compiles and simply binds the wrong views to those fields. The 48 views
   * here match the 48 slots the subclass requests from mapBindings.
   */
  protected ButtonSliderWhiteExBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ButtonSliderWhiteExView key1Button, ButtonSliderWhiteExView key10Button,
      ButtonSliderWhiteExView key11Button, ButtonSliderWhiteExView key12Button,
      ButtonSliderWhiteExView key13Button, ButtonSliderWhiteExView key14Button,
      ButtonSliderWhiteExView key15Button, ButtonSliderWhiteExView key16Button,
      ButtonSliderWhiteExView key17Button, ButtonSliderWhiteExView key18Button,
      ButtonSliderWhiteExView key19Button, ButtonSliderWhiteExView key2Button,
      ButtonSliderWhiteExView key20Button, ButtonSliderWhiteExView key21Button,
      ButtonSliderWhiteExView key22Button, ButtonSliderWhiteExView key23Button,
      ButtonSliderWhiteExView key24Button, ButtonSliderWhiteExView key25Button,
      ButtonSliderWhiteExView key26Button, ButtonSliderWhiteExView key27Button,
      ButtonSliderWhiteExView key28Button, ButtonSliderWhiteExView key29Button,
      ButtonSliderWhiteExView key3Button, ButtonSliderWhiteExView key30Button,
      ButtonSliderWhiteExView key31Button, ButtonSliderWhiteExView key32Button,
      ButtonSliderWhiteExView key33Button, ButtonSliderWhiteExView key34Button,
      ButtonSliderWhiteExView key35Button, ButtonSliderWhiteExView key36Button,
      ButtonSliderWhiteExView key37Button, ButtonSliderWhiteExView key38Button,
      ButtonSliderWhiteExView key39Button, ButtonSliderWhiteExView key4Button,
      ButtonSliderWhiteExView key40Button, ButtonSliderWhiteExView key41Button,
      ButtonSliderWhiteExView key5Button, ButtonSliderWhiteExView key6Button,
      ButtonSliderWhiteExView key7Button, ButtonSliderWhiteExView key8Button,
      ButtonSliderWhiteExView key9Button, LinearLayout rootLayout, LinearLayout layoutRow1,
      LinearLayout layoutRow2, LinearLayout layoutRow3, LinearLayout layoutRow4,
      LinearLayout layoutRow5, LinearLayout layoutRow6) {
    // The component, root view and observed-field count reach the base class before any view is
    // stored. The subclass sends 0 as the count.
    super(_bindingComponent, _root, _localFieldCount);
    // Views are stored exactly as passed and are not checked for null, so a view missing from the
    // layout leaves its field null.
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
    // The last assignment; after it every one of the 48 fields holds whatever view the subclass
    // passed for its position.
    this.layoutRow6 = layoutRow6;
  }
}
