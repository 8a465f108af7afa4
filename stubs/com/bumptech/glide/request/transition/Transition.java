// Stand-in for the image library's transition (animation when a resource appears); none is run.
package com.bumptech.glide.request.transition;

public interface Transition<R> {
}
