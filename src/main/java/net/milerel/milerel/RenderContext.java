/*
 * Keeps a stack of a Batch's colour and transform. push stores copies, so later changes to the
 * batch leave saved values intact, and pop restores the latest pair. Each pop needs an earlier
 * push; popping an empty stack throws.
 */
package net.milerel.milerel;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Matrix4;

import java.util.ArrayList;

class RenderContext
{
    class Data
    {
        Color col;
        Matrix4 trans;
    }

    public ArrayList<Data> stack=new ArrayList<Data>();

    public void push(Batch batch)
    {
        Data data;
        data=new Data();
        data.col=batch.getColor().cpy();
        data.trans=batch.getTransformMatrix().cpy();
        stack.add(data);
    }

    public void pop(Batch batch)
    {
        Data data=stack.remove(stack.size()-1);
        batch.setColor(data.col);
        batch.setTransformMatrix(data.trans);
    }

    public boolean empty()
    {
        return stack.size()==0;
    }
}
