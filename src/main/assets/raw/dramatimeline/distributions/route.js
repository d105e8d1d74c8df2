// Distribution: how many points of the route, spread evenly over the track from start to finish,
// the story passes through between its moments.
var storyDistribution = {routePoints: 8};
